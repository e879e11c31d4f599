// Replaces com.example.libdecodewlt.RAW2BMP (native decoder of ID-card WLT photos, not served): plain stand-in,
// no decoder here; both calls write nothing and return -1.
package com.example.libdecodewlt;

public class RAW2BMP {
    public static int HS_RAW2BMP(byte[] wlt, byte[] bgr, int key) {
        return -1;
    }

    public static int BGR2BMP(byte[] bgr, byte[] bmp, String path) {
        return -1;
    }
}
