/*
 * Builds a promotion screen. It requests the user's share link, title, icon and message from the
 * server, shows the link and message, and draws a QR code of the link with the launcher icon in
 * its centre. Copy puts the link on the clipboard, save renders the QR layout to share.jpg in
 * external storage, and share does the same save and then opens a share dialog with the title,
 * message, saved image and link. Until the request succeeds the fields stay empty strings, so
 * acting earlier copies or shares empty text.
 */
package com.tormeria.activity.sales;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.tormeria.R;
import com.tormeria.activity.BaseActivity;
import com.tormeria.data.cache.UserDataCache;
import com.tormeria.http.HttpCallBackListener;
import com.tormeria.http.HttpRequest;
import com.tormeria.http.HttpResult;
import com.tormeria.util.AppInfoUtil;
import com.tormeria.util.BitmapUtil;
import com.tormeria.util.ScreenUtility;
import com.tormeria.util.ToastUtil;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

import java.io.File;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;

public class FxShareActivity extends BaseActivity {

    /**
     * These four are filled from the server response and stay empty until requestData succeeds.
     */
    private String title = "";
    private String shareUrl = "";
    private String icon = "";
    private String des = "";
    private TextView txtShareUrl;
    private ImageView qrcodeImage;
    private TextView desTv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fxshare);
        setToolbarTitle("我要推广");

        txtShareUrl = (TextView) findViewById(R.id.shareUrl);
        qrcodeImage = (ImageView) findViewById(R.id.qrcode_image);
        desTv = (TextView) findViewById(R.id.des);
        TextView desFooter = (TextView) findViewById(R.id.desFooter);
        desFooter.setText("用手机扫一扫二维码，注册 " + AppInfoUtil.getInstance().getAppName());

        // Two thirds of the screen width, with the integer division done first: a width of 1080
        // gives 360 * 2 = 720, and 1081 also gives 720. The same expression sizes the QR code in
        // createQRImage.
        int w = ScreenUtility.getInstance().getScreenWidth() / 3 * 2;
        LinearLayout.LayoutParams layoutParams =
                new LinearLayout.LayoutParams(w, LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.CENTER;
        layoutParams.setMargins(4, 4, 4, 4);
        desTv.setLayoutParams(layoutParams);

        // Started before the buttons are wired. Their handlers read the fields this request fills
        // in later.
        requestData();

        findViewById(R.id.fx_copy).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ClipboardManager cm = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                // Copies whatever the link view currently shows, which is empty before the request
                // returns.
                ClipData clip = ClipData.newPlainText("simple text", txtShareUrl.getText().toString());
                cm.setPrimaryClip(clip);
                ToastUtil.show("复制成功。");
            }
        });

        findViewById(R.id.fx_share).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Share and save both write the same share.jpg at the external storage root, so
                // each click overwrites the previous image.
                File file = new File(Environment.getExternalStorageDirectory().getAbsolutePath(), "share.jpg");
                // The layout is drawn as it appears on screen, so it must already be laid out; a
                // zero width or height makes Bitmap.createBitmap throw.
                Bitmap bitmap = createViewBitmap(findViewById(R.id.qrcodeLayout));
                BitmapUtil.getInstance().saveImageToGallery(context, bitmap, file.getAbsolutePath());
                // The image is saved first because showShare passes its path to the share dialog.
                showShare(title, des, file.getAbsolutePath(), shareUrl);
            }
        });

        findViewById(R.id.fx_save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                File file = new File(Environment.getExternalStorageDirectory().getAbsolutePath(), "share.jpg");
                Bitmap bitmap = createViewBitmap(findViewById(R.id.qrcodeLayout));
                BitmapUtil.getInstance().saveImageToGallery(context, bitmap, file.getAbsolutePath());
                ToastUtil.show("已保存到" + file.getAbsolutePath());
            }
        });
    }

    private void requestData() {
        showProgressDialog("请求数据中...");
        Map<String, String> ps = new HashMap<>();
        ps.put("userId", UserDataCache.getInstance().getUserInfo().user.id);
        ps.put("userPassword", UserDataCache.getInstance().getMD5Password());
        HttpRequest.getInstance().post("/api/sale/share", ps, new HttpCallBackListener<HashMap>() {
            @Override
            public void onBack(HttpResult<HashMap> httpResult) {
                cancelProgressDialog();
                // Only code 1 updates the screen; any other reply just closes the dialog and
                // leaves the fields empty.
                if (httpResult.code == 1) {
                    HashMap<String, String> map = httpResult.data;
                    shareUrl = map.get("url");
                    icon = map.get("icon");
                    title = map.get("title");
                    des = map.get("message");
                    txtShareUrl.setText(shareUrl);
                    desTv.setText(des);

                    // The launcher icon becomes the centre logo of the QR code.
                    Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher);

                    createQRImage(shareUrl, bitmap);
                }
            }
        });
    }

    private void showShare(String title, String des, String imgStr, String shareUrl) {
        // The SDK is initialised on each share before the dialog is built. The share text is the
        // message, followed by a space and the link when the link is non-empty.
        ShareSDK.initSDK(this);
        OnekeyShare oks = new OnekeyShare();
        //关闭sso授权
        oks.disableSSOWhenAuthorize();

        // title标题，微信、QQ和QQ空间等平台使用
        oks.setTitle(title);
        // titleUrl QQ和QQ空间跳转链接
        oks.setTitleUrl(shareUrl);
        // text是分享文本，所有平台都需要这个字段
        oks.setText(TextUtils.isEmpty(shareUrl) ? des : des + " " + shareUrl);

        oks.setImagePath(imgStr);
        // url在微信、微博，Facebook等平台中使用
        oks.setUrl(shareUrl);
        // site是分享此内容的网站名称，仅在QQ空间使用
        oks.setSite(AppInfoUtil.getInstance().getAppName());
        // siteUrl是分享此内容的网站地址，仅在QQ空间使用
        oks.setSiteUrl(shareUrl);

        // 启动分享GUI
        oks.show(this);
    }

    public Bitmap createViewBitmap(View v) {
        // Draws the view into a new ARGB bitmap of its current size, capturing what is rendered at
        // that moment.
        Bitmap bitmap = Bitmap.createBitmap(v.getWidth(),
                v.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        v.draw(canvas);
        return bitmap;
    }

    /**
     * Half the side of the square logo area in the centre of the QR code, so the logo covers 96 by
     * 96 pixels.
     */
    private static final int IMAGE_HALFWIDTH = 48;//宽度值，影响中间图片大小

    private void createQRImage(String content, Bitmap avator) {
        if (avator != null) {
            avator = zoomBitmap(avator, IMAGE_HALFWIDTH);
        }
        //生成二维码图片的格式，使用UTF-8
        Hashtable<EncodeHintType, Object> hints = new Hashtable<EncodeHintType, Object>();
        // Level H is the highest error correction, which lets the code still scan while its centre
        // is covered by the logo.
        hints.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.H);
        hints.put(EncodeHintType.CHARACTER_SET, "utf-8");
        try {
            int w = ScreenUtility.getInstance().getScreenWidth() / 3 * 2;
            BitMatrix matrix = new MultiFormatWriter().encode(content,
                    BarcodeFormat.QR_CODE, w, w, hints);
            // The size is read back from the matrix rather than assumed to equal w.
            int width = matrix.getWidth();
            int height = matrix.getHeight();
            int halfW = width / 2;
            int halfH = height / 2;

            int[] pixels = new int[width * height];

            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {

                    // The logo replaces the strict interior of a square around the centre. With a
                    // width of 720, halfW is 360 and x runs from 313 to 407, which maps to logo
                    // column x - 360 + 48 = 1 to 95, inside the 96-pixel logo from zoomBitmap.
                    if (avator != null && x > halfW - IMAGE_HALFWIDTH
                            && x < halfW + IMAGE_HALFWIDTH
                            && y > halfH - IMAGE_HALFWIDTH
                            && y < halfH + IMAGE_HALFWIDTH) {
                        pixels[y * width + x] = avator.getPixel(x - halfW
                                + IMAGE_HALFWIDTH, y - halfH + IMAGE_HALFWIDTH);
                    } else {
                        // Every pixel outside the logo is opaque black for a set module and opaque
                        // white otherwise.
                        if (matrix.get(x, y)) {
                            pixels[y * width + x] = 0xff000000;
                        } else {
                            pixels[y * width + x] = 0xffffffff;
                        }
                    }

                }
            }

            Bitmap bitmap = Bitmap.createBitmap(width, height,
                    Bitmap.Config.ARGB_8888);

            bitmap.setPixels(pixels, 0, width, 0, 0, width, height);

            qrcodeImage.setImageBitmap(bitmap);

        } catch (WriterException e) {
            // On an encoding failure the stack trace is printed and the image view keeps its
            // previous content.
            e.printStackTrace();
        }
    }

    private Bitmap zoomBitmap(Bitmap bitmap, int halfWidth) {
        Matrix matrix = new Matrix();
        // Scales the bitmap so both sides become 2 * halfWidth. A 192 by 192 icon gets sx = sy =
        // 96 / 192 = 0.5, giving 96 by 96, and a non-square source is stretched to a square.
        float sx = halfWidth * 2 / (float) bitmap.getWidth();
        float sy = halfWidth * 2 / (float) bitmap.getHeight();
        matrix.setScale(sx, sy);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
                bitmap.getHeight(), matrix, false);
    }
}
