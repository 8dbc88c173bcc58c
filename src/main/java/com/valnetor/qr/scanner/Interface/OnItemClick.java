package com.valnetor.qr.scanner.Interface;

import java.io.File;

/**
 * Receives a tap on a saved file's row.
 */
public interface OnItemClick {
    void OnClickItem(File file);
}
