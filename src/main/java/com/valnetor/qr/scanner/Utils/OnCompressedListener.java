/*
 * A callback that receives a byte array together with its MediaType, image or video.
 */
package com.valnetor.qr.scanner.Utils;

public interface OnCompressedListener {
    void onCompress(byte[] data, MediaType type);
}
