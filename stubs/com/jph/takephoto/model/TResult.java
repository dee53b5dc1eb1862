// Stand-in for TakePhoto (com.jph.takephoto) TResult: what a pick hands to takeSuccess / takeFail.
package com.jph.takephoto.model;

public class TResult {
    private final TImage image;

    public TResult(TImage image) {
        this.image = image;
    }

    public TImage getImage() {
        return image;
    }
}
