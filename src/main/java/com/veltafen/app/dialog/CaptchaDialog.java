/*
 * Shows a centered dialog that fetches a captcha image over HTTP in a background task, lets the
 * user type the answer, and hands the answer plus a session cookie to a listener. Constructing the
 * object builds the dialog, starts the first image load and shows it, so callers only need to set
 * the listener afterwards. Tapping the image starts another load. The captchaFinish flag and
 * sessionId are shared between the loading task and the confirm button: each new task clears the
 * flag, and only a decoded image sets it, which unlocks confirmation.
 */
package com.veltafen.app.dialog;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.app.veltafen.R;
import com.veltafen.app.utils.HttpHelper;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.UUID;

public class CaptchaDialog {
    private Context context;
    private Object object;
    private Dialog dialog;
    /**
     * Holds the first segment of the Set-Cookie header from the most recent image request, and is
     * passed to the listener so the answer can be matched to that image's session.
     */
    private String sessionId;
    /**
     * False while a load is pending or after a failed load, and true only once an image is shown;
     * the confirm button checks it.
     */
    private boolean captchaFinish = false;// 验证码是否加载完成
    private IdentifyCaptchaListener identifyCaptchaListener;
    private ImageView tv_captcha;

    public CaptchaDialog(final Context context, Object object) {
        this.context = context;
        this.object = object;
        // initViews ends with dialog.show(), so the dialog appears as soon as it is constructed.
        initViews();
    }

    @SuppressLint("InflateParams")
    private void initViews() {
        dialog = new Dialog(context, R.style.MyDialog);
        // The back key closes the dialog, but touching outside it does not.
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(false);
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_captcha, null);
        tv_captcha = (ImageView) view.findViewById(R.id.tv_captcha);
        final EditText et_result = (EditText) view.findViewById(R.id.et_result);
        TextView btnLeft = (TextView) view.findViewById(R.id.btnLeft);
        TextView btnRight = (TextView) view.findViewById(R.id.btnRight);

        // 异步加载图片
        new ImageLoadAsyncTask().execute();

        tv_captcha.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // 点击验证码，重新加载
                new ImageLoadAsyncTask().execute();
            }
        });

        btnLeft.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Confirmation is refused until an image has loaded, so the user never submits an
                // answer for an image they could not see.
                if (!captchaFinish) {
                    Toast.makeText(context, "验证码加载失败", Toast.LENGTH_SHORT)
                            .show();
                } else {
                    String result = et_result.getText().toString();
                    if (TextUtils.isEmpty(result)) {
                        Toast.makeText(context, "请输入验证码",
                                Toast.LENGTH_SHORT).show();
                    } else {
                        // The dialog closes before the listener runs, and empty input keeps it
                        // open with a hint instead.
                        dialog.dismiss();
                        if (identifyCaptchaListener != null) {
                            identifyCaptchaListener.passIdentify(
                                    CaptchaDialog.this.object, result,
                                    sessionId);
                        }

                    }
                }

            }
        });


        btnRight.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.setContentView(view);
        Window dialogWindow = dialog.getWindow();
        dialogWindow.setGravity(Gravity.CENTER);

        WindowManager.LayoutParams p = dialogWindow.getAttributes(); // 获取对话框当前的参数值
        // For example, a 1080-pixel-wide screen gives a dialog 972 pixels wide.
        p.width = (int) (context.getResources().getDisplayMetrics().widthPixels * 0.9); // 宽度设置为屏幕的0.9
        dialogWindow.setAttributes(p);

        dialog.show();
    }

    class ImageLoadAsyncTask extends AsyncTask<Void, Void, Bitmap> {

        public ImageLoadAsyncTask() {
            // The constructor runs on the thread that creates the task, so the flag is cleared
            // before the new load starts and stays clear until it succeeds.
            captchaFinish = false;
        }

        @Override
        protected Bitmap doInBackground(Void... params) {
            Bitmap photo = null;
            URL url = null;
            HttpURLConnection conn = null;
            try {
                url = new URL("http://api.captcha-host.example/v1/user/vcode.aspx");
                conn = (HttpURLConnection) url.openConnection();
                conn.setConnectTimeout(HttpHelper.CONNECT_TIMEOUT);// 网络连接超过10秒作为超时时间
                conn.setReadTimeout(HttpHelper.READ_TIMEOUT);// 读取超时10秒作为超时时间
                // Reading a header makes the connection send the request, and the image below is
                // read from that same response, so the cookie and the image belong to one request.
                // If the header is missing, the split below throws, and the catch leaves photo
                // null.
                sessionId = conn.getHeaderField("Set-Cookie");// 获取cookie
                // Keeps only the part before the first ';'. For example, "name=value; path=/"
                // becomes "name=value"; a cookie without ';' is kept whole.
                sessionId = sessionId.split(";")[0];// 读取出sessionId
                // If the body cannot be decoded as an image, decodeStream returns null and the
                // load counts as failed.
                photo = BitmapFactory.decodeStream(conn.getInputStream());
            } catch (Exception e) {
                // Any failure ends in a null bitmap, which onPostExecute treats as a failed load.
                e.printStackTrace();
            } finally {
                if (conn != null) {
                    conn.disconnect();
                }
            }
            return photo;
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            // On failure the previous image stays on screen but the flag stays false, so the user
            // must tap the image to retry.
            if (result != null) {
                tv_captcha.setImageBitmap(result);
                captchaFinish = true;
            }
        }
    }

    /**
     * Returns the first four characters of a random UUID.
     *
     * @return captcha String
     */
    public static String getCaptchaString() {
        // A UUID string starts with eight hex digits, so the result is always four lowercase hex
        // characters, for example "3f2a".
        UUID uuid = UUID.randomUUID();
        return uuid.toString().substring(0, 4);
    }

    /**
     * Called once per accepted confirmation, with the object given to the constructor passed back
     * unchanged.
     */
    public interface IdentifyCaptchaListener {
        /**
         * @param object
         * @param captcha 用户输入的验证码
         * @param sessionId 本次用户验证的session
         */
        void passIdentify(Object object, String captcha, String sessionId);
    }

    public void setIdentifyCaptchaListener(IdentifyCaptchaListener identifyCaptchaListener) {
        this.identifyCaptchaListener = identifyCaptchaListener;
    }
}
