// Stand-in for BGAQRCode (cn.bingoogolapple.qrcode) QRCodeView: the camera scanner view is a device, so this
// is a plain FrameLayout whose camera never delivers. The start/stop/spot calls only keep their state; a
// decoded text reaches the screen through its Delegate, as tests do by calling onScanQRCodeSuccess.
package cn.bingoogolapple.qrcode.core;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public abstract class QRCodeView extends FrameLayout {
    private Delegate delegate;
    private boolean cameraStarted;
    private boolean spotting;
    private boolean scanRectShown;

    public QRCodeView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public QRCodeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setDelegate(Delegate delegate) {
        this.delegate = delegate;
    }

    public void startCamera() {
        cameraStarted = true;
    }

    public void stopCamera() {
        spotting = false;
        scanRectShown = false;
        cameraStarted = false;
    }

    public void startSpotDelay(int delay) {
        spotting = true;
    }

    public void showScanRect() {
        scanRectShown = true;
    }

    public void onDestroy() {
        stopCamera();
        delegate = null;
    }

    public interface Delegate {
        void onScanQRCodeSuccess(String result);

        void onScanQRCodeOpenCameraError();
    }
}
