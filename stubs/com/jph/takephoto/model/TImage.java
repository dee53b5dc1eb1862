// Stand-in for TakePhoto (com.jph.takephoto) TImage: one picked photo, the file it was saved to and,
// when compression was enabled, the compressed file (the same path when it was already small enough).
package com.jph.takephoto.model;

public class TImage {
    private final String originalPath;
    private String compressPath;

    public TImage(String originalPath) {
        this.originalPath = originalPath;
    }

    public String getOriginalPath() {
        return originalPath;
    }

    public String getCompressPath() {
        return compressPath;
    }

    public void setCompressPath(String compressPath) {
        this.compressPath = compressPath;
    }
}
