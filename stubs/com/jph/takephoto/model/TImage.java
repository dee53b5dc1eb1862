// Stand-in for TakePhoto (com.jph.takephoto) TImage: one picked photo; when compression was
// enabled, the compressed file (the same path when it was already small enough).
package com.jph.takephoto.model;

public class TImage {
    private String compressPath;

    public String getCompressPath() {
        return compressPath;
    }

    public void setCompressPath(String compressPath) {
        this.compressPath = compressPath;
    }
}
