/*
 * Labels a byte payload as either an image or a video for OnCompressedListener.
 */
package com.valnetor.qr.scanner.Utils;

public enum MediaType {
    IMAGE,
    VIDEO
}
