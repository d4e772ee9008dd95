/*
 * Shows a splash screen and, on first launch, a privacy dialog that must be accepted before
 * anything else happens. It loads the "appConfig" asset as properties to get a version string and
 * two policy URLs, then checks the stored "agreePolicy" flag. Without that flag it builds a
 * non-cancellable dialog from the privacy.txt asset and rewraps its links as CustomUrlSpan.
 * Declining kills the process; agreeing stores the flag, initialises the SDK and calls enterHome,
 * which the already-agreed path calls directly. enterHome then picks GuideActivity or MainActivity
 * from the "has_show_guide" preference and the guide image arrays.
 */
package com.alrelio.snowapp;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.alrelio.snowapp.utils.PrefUtils;
import com.alrelio.snowapp.views.CustomUrlSpan;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.Properties;

public class SplashActivity extends AppCompatActivity {

    /**
     * Holds the "version" property of appConfig, or stays null when the asset cannot be read or
     * lacks that key.
     */
    private String mVersion;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The same indexGuideEnable flag also decides whether enterHome sleeps two seconds; with
        // it off no splash layout is set and routing starts at once.
        if (getResources().getBoolean(R.bool.indexGuideEnable)) {
            setContentView(R.layout.activity_splash);
        }
        //读取应用配置
        Properties properties = new Properties();
        // try-with-resources closes the asset stream; on an IOException the Properties stay empty,
        // so the version and both URLs read later come back null.
        try (InputStream in = getAssets().open("appConfig")) {
            BufferedReader br = new BufferedReader(new InputStreamReader(in));
            // The reader has no explicit charset, so the config is decoded with the platform
            // default charset.
            properties.load(br);
            mVersion = properties.getProperty("version");
        } catch (IOException e) {
            e.printStackTrace();
        }
        //判断是否同意了隐私政策条款
        boolean agreePolicy = PrefUtils.getBoolean(getApplicationContext(), "agreePolicy", false);
        // The flag is written only by the agree button, so declining and relaunching shows this
        // dialog again.
        if (!agreePolicy) { //未同意
            String html = readAsset("privacy.txt");
            //条款
            String termUrl = properties.getProperty("termsOfService");
            //隐私政策
            String priUrl = properties.getProperty("privacyPolicy");
            //初始化弹框
            View dialogView = LayoutInflater.from(this).inflate(R.layout.dialog_privacy_show, null);
            // The dialog is shown first and sized afterwards, with new width and height pushed
            // through setAttributes on its window.
            final AlertDialog dialog = new AlertDialog.Builder(this).setView(dialogView).show();
            TextView title = dialogView.findViewById(R.id.tv_title);
            title.setText("个人信息保护指引");
            TextView tvContent = dialogView.findViewById(R.id.tv_content);
            // privacy.txt is used as a format string: its specifiers receive termUrl then priUrl
            // in argument order, and Html.fromHtml turns its anchors into URLSpans.
            tvContent.setText(Html.fromHtml(String.format(html, termUrl, priUrl)));
            // Must come after setText, because it reads the URLSpans back out of the TextView's
            // current text.
            interceptHyperLink(tvContent);
            dialog.setCancelable(false);//点击屏幕或物理返回键，dialog不消失
            dialog.setCanceledOnTouchOutside(false);//点击屏幕，dialog不消失
            //dialog:自适应宽高解决方案
            DisplayMetrics dm = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(dm);
            WindowManager.LayoutParams layoutParams = dialog.getWindow().getAttributes();
            // Example: on a 1080x2340 display the dialog becomes 864 pixels wide and 780 pixels
            // tall.
            layoutParams.width = ((dm.widthPixels * 4) / 5);
            layoutParams.height = dm.heightPixels * 1 / 3;
            dialog.getWindow().setAttributes(layoutParams);
            dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            //btn_disagree: 关闭弹框并退出应用
            Button btn_disagree = dialogView.findViewById(R.id.btn_disagree);
            btn_disagree.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    finish();
                    // System.exit ends the whole process after finishing the activity, so nothing
                    // of the app keeps running after a refusal.
                    System.exit(0);
                }
            });
            //btn_agree: 记录同意隐私政策并进入应用
            Button btn_agree = dialogView.findViewById(R.id.btn_agree);
            btn_agree.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    PrefUtils.putBoolean(getApplicationContext(), "agreePolicy", true);
                    //初始化sdk
                    ((AppApplication) getApplication()).initSDK();
                    enterHome();
                }
            });
        } else {
            enterHome();
        }
    }

    /**
     * 进入主界面或者引导页
     */
    private void enterHome() {

        // Routing runs on a worker thread so the optional two-second sleep does not block the UI
        // thread; startActivity and finish are called from that thread.
        new Thread() {
            @Override
            public void run() {
                //让闪屏界面停留2秒,然后再进入主界面
                try {
                    if (getResources().getBoolean(R.bool.indexGuideEnable)) {
                        Thread.sleep(2000);
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                //判断是否，显示过引导界面
                boolean has_show_guide = PrefUtils.getBoolean(getApplicationContext(), "has_show_guide", false);
                if (has_show_guide) {
                    //已经显示过,就跳转到主界面
                    startActivity(new Intent(getApplicationContext(), MainActivity.class));
                } else {
                    //未显示,需要显示导航界面
                    Resources resources = getResources();
                    // Only the array lengths are needed, so both TypedArrays are recycled right
                    // after being measured.
                    TypedArray background_images = resources.obtainTypedArray(R.array.backgroundImages);
                    int backgroundSize = background_images.length();
                    TypedArray foreground_images = resources.obtainTypedArray(R.array.foregroundImages);
                    int foregroundSize = foreground_images.length();
                    background_images.recycle();
                    foreground_images.recycle();
                    // The guide opens if either image array has an entry; with both empty the
                    // guide is marked as shown and MainActivity opens, so later launches skip this
                    // check.
                    if (backgroundSize > 0 || foregroundSize > 0) {
                        startActivity(new Intent(getApplicationContext(), GuideActivity.class));
                    } else {
                        PrefUtils.putBoolean(getApplicationContext(), "has_show_guide", true);
                        //进入主界面
                        startActivity(new Intent(getApplicationContext(), MainActivity.class));
                    }
                }
                //销毁自身
                finish();
            }
        }.start();
    }

    @Override
    public void onBackPressed() {
        // Overriding without calling super makes the back key do nothing while the splash is in
        // front.
        return;
    }

    /**
     * Returns null when the asset cannot be opened; otherwise the whole file as text via
     * getString.
     */
    public String readAsset(String fileName) {
        String fileString = null;
        try (InputStream in = getAssets().open(fileName)) {
            fileString = getString(in);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return fileString;
    }

    /**
     * Reads the stream as UTF-8 line by line and appends "\n" after every line, so "a\r\nb"
     * becomes "a\nb\n" and an empty stream gives "". The stream is not closed here; readAsset's
     * try-with-resources closes it.
     */
    public static String getString(InputStream inputStream) {
        InputStreamReader inputStreamReader = null;
        try {
            inputStreamReader = new InputStreamReader(inputStream, "UTF-8");
        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
        }
        BufferedReader reader = new BufferedReader(inputStreamReader);
        StringBuffer sb = new StringBuffer("");
        String line;
        try {
            while ((line = reader.readLine()) != null) {
                sb.append(line);
                sb.append("\n");
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return sb.toString();
    }

    /*解析控件文本中的超链接,并添加自定义点击处理*/
    private void interceptHyperLink(TextView tv) {
        // LinkMovementMethod makes the link spans react to taps; it stays in place while the spans
        // are swapped below.
        tv.setMovementMethod(LinkMovementMethod.getInstance());
        CharSequence text = tv.getText();
        // Only spannable text is rewritten; any other text keeps whatever spans it already had.
        if (text instanceof Spannable) {
            //分别重新处理每个系统api提取到的超链接
            int end = text.length();
            Spannable sp = (Spannable) tv.getText();
            URLSpan[] urls = sp.getSpans(0, end, URLSpan.class);
            //没有超链接url,无需处理
            if (urls.length == 0) {
                return;
            }
            // clearSpans removes every span from the copy, so the rebuilt text carries only the
            // CustomUrlSpans and drops other formatting from Html.fromHtml.
            SpannableStringBuilder style = new SpannableStringBuilder(text);
            style.clearSpans();//should clear old spans
            for (URLSpan url : urls) {
                // Offsets come from the original Spannable, which matches the copy character for
                // character.
                CharSequence subSequence = text.subSequence(sp.getSpanStart(url), sp.getSpanEnd(url));
                String content = subSequence.toString();
                // The brackets are removed only from the label handed to CustomUrlSpan; the
                // displayed text keeps them, so a link shown as 《Terms》 passes "Terms".
                content = content.replace("《", "");  //替换用来解析URL匹配的标识
                content = content.replace("》", "");
                CustomUrlSpan customUrlSpan = new CustomUrlSpan(this, url.getURL(), content);
                style.setSpan(customUrlSpan, sp.getSpanStart(url), sp.getSpanEnd(url), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            tv.setText(style);  //重新设置文本
        }
    }
}
