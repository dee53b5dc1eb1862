// Stand-in for TakePhoto (com.jph.takephoto) TakePhoto: starts the camera (ACTION_IMAGE_CAPTURE writing to
// the given Uri) or the gallery (ACTION_PICK image/*) for a result. When the result comes back, a picked
// image is copied to a file, cropped to the centre at the CropOptions aspect when asked, and compressed
// with Bitmap.compress (JPEG) to the CompressConfig limits when onEnableCompress was called; the
// TakePhotoActivity then gets takeSuccess, takeFail or takeCancel.
package com.jph.takephoto.app;

import android.app.Activity;
import android.content.ClipData;
import android.content.ContentResolver;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;

import com.jph.takephoto.compress.CompressConfig;
import com.jph.takephoto.model.CropOptions;
import com.jph.takephoto.model.TImage;
import com.jph.takephoto.model.TResult;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class TakePhoto {
    static final int REQUEST_CAPTURE = 0x3101;
    static final int REQUEST_GALLERY = 0x3102;

    private final TakePhotoActivity activity;
    private Uri outPutUri;
    private CropOptions cropOptions;
    private CompressConfig compressConfig;

    TakePhoto(TakePhotoActivity activity) {
        this.activity = activity;
    }

    public void onPickFromCapture(Uri outPutUri) {
        capture(outPutUri, null);
    }

    public void onPickFromCaptureWithCrop(Uri outPutUri, CropOptions options) {
        capture(outPutUri, options);
    }

    public void onPickFromGallery() {
        gallery(null, null);
    }

    public void onPickFromGalleryWithCrop(Uri outPutUri, CropOptions options) {
        gallery(outPutUri, options);
    }

    public void onEnableCompress(CompressConfig config, boolean showCompressDialog) {
        compressConfig = config;
    }

    private void capture(Uri outPutUri, CropOptions options) {
        this.outPutUri = outPutUri;
        this.cropOptions = options;
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, outPutUri);
        // The output Uri also goes in the ClipData with the grant flags, as Intent.migrateExtraStreamToClipData
        // would put it; given here, the platform skips its MediaStore.scanFile of a file:// Uri (for apps
        // targeting SDK < 30), which no media provider answers under Robolectric.
        intent.setClipData(ClipData.newRawUri("", outPutUri));
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        activity.startActivityForResult(intent, REQUEST_CAPTURE);
    }

    private void gallery(Uri outPutUri, CropOptions options) {
        this.outPutUri = outPutUri;
        this.cropOptions = options;
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        activity.startActivityForResult(intent, REQUEST_GALLERY);
    }

    void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_CAPTURE && requestCode != REQUEST_GALLERY) {
            return;
        }
        if (resultCode != Activity.RESULT_OK) {
            activity.takeCancel();
            return;
        }
        File file;
        try {
            if (requestCode == REQUEST_CAPTURE) {
                // The camera wrote the photo to outPutUri.
                file = toFile(outPutUri, null);
            } else {
                Uri picked = data == null ? null : data.getData();
                if (picked == null) {
                    activity.takeFail(new TResult(null), "没有选择图片");
                    return;
                }
                // A cropped pick goes to the caller's Uri; a plain one stays where it is when it is a file.
                file = toFile(picked, cropOptions == null ? null : fileOf(outPutUri));
            }
        } catch (IOException e) {
            activity.takeFail(new TResult(null), "读取图片失败");
            return;
        }
        if (file == null || !file.exists() || file.length() == 0) {
            activity.takeFail(new TResult(null), requestCode == REQUEST_CAPTURE ? "拍照失败" : "读取图片失败");
            return;
        }
        TImage image = new TImage();
        TResult result = new TResult(image);
        try {
            if (cropOptions != null && !crop(file)) {
                activity.takeFail(result, "裁剪图片失败");
                return;
            }
            if (compressConfig != null) {
                String compressPath = compress(file);
                if (compressPath == null) {
                    activity.takeFail(result, "压缩图片失败");
                    return;
                }
                image.setCompressPath(compressPath);
            }
        } catch (IOException e) {
            activity.takeFail(result, "处理图片失败");
            return;
        }
        activity.takeSuccess(result);
    }

    private static File fileOf(Uri uri) {
        if (uri != null && ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
            return new File(uri.getPath());
        }
        return null;
    }

    // The image at uri as a file: the file itself when it is one and no target is given, otherwise a
    // copy into target (or into the cache folder).
    private File toFile(Uri uri, File target) throws IOException {
        if (uri == null) {
            return null;
        }
        File source = fileOf(uri);
        if (source != null && (target == null || source.equals(target))) {
            return source;
        }
        if (target == null) {
            target = new File(cacheDir(), System.currentTimeMillis() + ".jpg");
        }
        File parent = target.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        InputStream in = source != null ? new FileInputStream(source)
                : activity.getContentResolver().openInputStream(uri);
        if (in == null) {
            return null;
        }
        OutputStream out = new FileOutputStream(target);
        try {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
        } finally {
            in.close();
            out.close();
        }
        return target;
    }

    private File cacheDir() {
        File dir = new File(activity.getCacheDir(), "takephoto");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }

    // Crops the centre of the photo to the aspect of cropOptions, in place.
    private boolean crop(File file) throws IOException {
        int aspectX = cropOptions.getAspectX();
        int aspectY = cropOptions.getAspectY();
        if (aspectX <= 0 || aspectY <= 0) {
            return true;
        }
        Bitmap source = BitmapFactory.decodeFile(file.getPath());
        if (source == null) {
            return false;
        }
        int width = source.getWidth();
        int height = source.getHeight();
        int cropWidth = width;
        int cropHeight = (int) ((long) width * aspectY / aspectX);
        if (cropHeight > height) {
            cropHeight = height;
            cropWidth = (int) ((long) height * aspectX / aspectY);
        }
        if (cropWidth == width && cropHeight == height) {
            source.recycle();
            return true;
        }
        Bitmap cropped = Bitmap.createBitmap(source, (width - cropWidth) / 2, (height - cropHeight) / 2,
                Math.max(1, cropWidth), Math.max(1, cropHeight));
        OutputStream out = new FileOutputStream(file);
        try {
            cropped.compress(Bitmap.CompressFormat.JPEG, 100, out);
        } finally {
            out.close();
        }
        if (cropped != source) {
            cropped.recycle();
        }
        source.recycle();
        return true;
    }

    // Compresses the photo to the limits of compressConfig; the path of the result, the photo's own
    // path when it is already within them, or null when it cannot be decoded.
    private String compress(File file) throws IOException {
        int maxSize = compressConfig.getMaxSize();
        int maxPixel = compressConfig.getMaxPixel();
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getPath(), bounds);
        int longest = Math.max(bounds.outWidth, bounds.outHeight);
        if (longest <= 0) {
            return null;
        }
        if ((maxSize <= 0 || file.length() <= maxSize) && (maxPixel <= 0 || longest <= maxPixel)) {
            return file.getPath();
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = 1;
        if (maxPixel > 0) {
            while (longest / (options.inSampleSize * 2) >= maxPixel) {
                options.inSampleSize *= 2;
            }
        }
        Bitmap bitmap = BitmapFactory.decodeFile(file.getPath(), options);
        if (bitmap == null) {
            return null;
        }
        int side = Math.max(bitmap.getWidth(), bitmap.getHeight());
        if (maxPixel > 0 && side > maxPixel) {
            float scale = (float) maxPixel / side;
            Bitmap scaled = Bitmap.createScaledBitmap(bitmap,
                    Math.max(1, Math.round(bitmap.getWidth() * scale)),
                    Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
            if (scaled != bitmap) {
                bitmap.recycle();
            }
            bitmap = scaled;
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        int quality = 90;
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, bytes);
        while (maxSize > 0 && bytes.size() > maxSize && quality > 10) {
            quality -= 10;
            bytes.reset();
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, bytes);
        }
        bitmap.recycle();
        String name = file.getName();
        int dot = name.lastIndexOf('.');
        if (dot > 0) {
            name = name.substring(0, dot);
        }
        File target = new File(cacheDir(), "compress_" + name + ".jpg");
        OutputStream out = new FileOutputStream(target);
        try {
            bytes.writeTo(out);
        } finally {
            out.close();
        }
        return target.getPath();
    }
}
