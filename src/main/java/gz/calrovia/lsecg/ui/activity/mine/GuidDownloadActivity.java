package gz.calrovia.lsecg.ui.activity.mine;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import gz.calrovia.lsecg.R;
import gz.calrovia.lsecg.ui.activity.base.BaseActivity;

public class GuidDownloadActivity extends BaseActivity{

    private Button btn_download;

    @Override
    protected void initHeader() {
        setHeader_Title(R.string.title_guild_download);
        setStatusBarDarkIcon(true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setCenterView(R.layout.activity_guide_download);
        bindViews();
    }

    public void bindViews() {
        btn_download = (Button) findViewById(R.id.btn_download);
        btn_download.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openMarket(GuidDownloadActivity.this,"gz.calrovia.weidong");
            }
        });
    }


    /**
     * Takes a View, matching the onClick handler signature, and opens the password change screen
     * through ChangePasswordActivity.newIntent.
     */
    public void onChangePasswordClick(View v) {
        startActivity(ChangePasswordActivity.newIntent(this));
    }

    public void openMarket(Context context, String packageName) {
        Uri uri = Uri.parse("market://details?id=" + packageName);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }
}
