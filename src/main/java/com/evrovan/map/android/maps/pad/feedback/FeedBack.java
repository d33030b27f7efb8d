/*
 * Collects free-text feedback from a page and posts it as a GBK-encoded form together with device
 * details. The constructor binds the back and submit buttons. Submit checks the text, sets
 * submitting, and hands a runnable to BeanStore.executor, which builds the parameters and calls
 * HttpUtils.httpPost. The result comes back through handler on the main looper, which clears
 * submitting and shows a toast. On success it also pops the page, unless dispose has set disposed;
 * afterAssembled clears that flag again.
 */
package com.evrovan.map.android.maps.pad.feedback;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import com.evrovan.map.android.maps.pad.MainActivity;
import com.evrovan.map.android.maps.pad.R;
import com.evrovan.map.android.maps.pad.conf.BeanStore;
import com.evrovan.map.mobile.utils.android.utils.HttpUtils;
import com.evrovan.map.mobile.utils.android.view.ViewSourceAdaptor;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.message.BasicNameValuePair;

public class FeedBack implements ViewSourceAdaptor {

    private MainActivity mainActivity;
    private View titleBackButton;
    private EditText feedBackText;
    private View submitButton;
    
    private View feedBackPage;

    /**
     * True from the moment a post is queued until handler receives its result, so repeat taps are
     * ignored meanwhile.
     */
    private boolean submitting;
    /**
     * Set by dispose and cleared by afterAssembled; handler reads it to decide whether the page is
     * still shown.
     */
    private boolean disposed;

	/**
	 * This handler is bound to the main looper so the worker in submitFeedBack can report back.
	 * Toasts and pop() must run here. A what of 0 means the post threw; any other value is treated
	 * as success and closes the page if it is still shown.
	 */
	private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // Cleared before either branch, so a failed post can be retried with another tap.
            submitting = false;
            if (msg.what == 0) {
                Toast.makeText(mainActivity.getApplicationContext(),
                        mainActivity.getResources().getString(R.string.post_failed),
                        Toast.LENGTH_SHORT).show(); 
            } else {
                if (!disposed) {
                    mainActivity.pop();
                }
                Toast.makeText(mainActivity.getApplicationContext(),
                        mainActivity.getResources().getString(R.string.post_success),
                        Toast.LENGTH_SHORT).show();
            }
        }
    };

    public FeedBack(MainActivity mainActivity, View feedBackPage) {
        this.mainActivity = mainActivity;
        this.feedBackPage = feedBackPage;
        
		
		titleBackButton = feedBackPage.findViewById(R.id.TitleBackBtn);
		feedBackText = (EditText) feedBackPage.findViewById(R.feedback.FeedbackText);
		submitButton = feedBackPage.findViewById(R.feedback.submit_button);

		titleBackButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                mainActivity.pop();
            }
        });
		submitButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The text is read at tap time, so edits made while a post is pending are not part
                // of that post.
                submitFeedBack(feedBackText.getText().toString());
            }
        });
    }

    /**
     * Only checks and queues the work; the post itself happens in the runnable passed to
     * BeanStore.executor.
     */
    protected void submitFeedBack(final String feedback) {

        Log.d("feedback", feedback);

        // Only an empty string is rejected, so text made only of spaces is still posted.
        if (feedback.length() == 0) {
            Toast.makeText(mainActivity.getApplicationContext(),
                    mainActivity.getResources().getString(R.string.please_input_feedback),
                    Toast.LENGTH_SHORT).show();
            return;
        }

        // A second tap while a post is pending is dropped without a toast.
        if (submitting) {
            return;
        }
        submitting = true;

        Runnable r = new Runnable() {

            public void run() {
                List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();

                try {
                    // Device fields go first and feedback last, e.g.
                    // os=Android&apptype=pad&...&feedback=abc, with null-valued fields left out.
                    addBasicParams(params);
                    addParam(params, "feedback", feedback);

                    UrlEncodedFormEntity entity = new UrlEncodedFormEntity(params, "GBK");

                    // Any throwable from here or from the encoding step is caught below and
                    // reported as what 0.
                    HttpUtils.httpPost(URL, entity);
                    handler.sendEmptyMessage(1);
                } catch (Throwable e) {
                    e.printStackTrace();
                    handler.sendEmptyMessage(0);
                }
            }
        };
        BeanStore.executor.execute(r);
    }

    private void addBasicParams(List<BasicNameValuePair> params) {
        addParam(params, "os", "Android");
        addParam(params, "apptype", "pad");
        
        addParam(params, "version", getVersion());
        addParam(params, "manufacturer", Build.MANUFACTURER);
        addParam(params, "model", Build.MODEL);
        addParam(params, "platform", Build.VERSION.RELEASE);
        addParam(params, "device", getDeviceId());
        addParam(params, "uvid", getUvid());
    }
    
    private String getUvid(){
        return BeanStore.storeService.getFirst("sogou.map.uvid.key");
    }

    /**
     * A null key or value drops the pair, so an unknown version or device id just leaves that
     * field out of the form.
     */
    protected void addParam(List<BasicNameValuePair> params, String key, String value) {
        if (key == null || value == null) {
            return;
        }

        params.add(new BasicNameValuePair(key, value));
    }

    /**
     * Returns the installed versionCode as a decimal string, or null when the package lookup
     * fails.
     */
    private String getVersion() {
        PackageInfo pkgInfo = null;
        try {
            pkgInfo = mainActivity.getPackageManager().getPackageInfo(mainActivity.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            // ignore
        }

        return pkgInfo == null ? null : String.valueOf(pkgInfo.versionCode);
    }

    private String getDeviceId() {
        TelephonyManager tm = (TelephonyManager) mainActivity.getSystemService(Context.TELEPHONY_SERVICE);

        // Null when the telephony service is missing, or when getDeviceId itself returns null;
        // addParam then skips the device field.
        return tm == null ? null : tm.getDeviceId();
    }

    static final String URL = "http://feedback.example/feedbackserver";

    public View getView() {
        return feedBackPage;
    }

    /**
     * Resets disposed so that a later success result closes the page again after it is
     * reassembled.
     */
    public void afterAssembled() {
        disposed = false;
    }

    /**
     * Marks the page as gone before hiding the keyboard tied to its window token.
     */
    public void dispose() {
        disposed = true;
        InputMethodManager imm = (InputMethodManager) mainActivity.getSystemService("input_method");
         
        imm.hideSoftInputFromWindow(feedBackPage.getWindowToken(), 0);//强制隐藏键盘 
        
    }

}
