/*
 * Shows the company's QR code image, which Picasso fetches from the server's user code endpoint
 * using the stored company id as the id parameter. The title bar's back area closes the screen.
 */
package com.talvalor.officetwo.activity.setting;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.talvalor.officetwo.R;
import com.talvalor.officetwo.application.BaseActivity;
import com.talvalor.officetwo.util.ActivityUtil;
import com.talvalor.officetwo.util.SharedPrefUtil;

public class QRCodeActivity extends BaseActivity {

    private TextView tv_title;
    private LinearLayout ll_goback;

    private ImageView img,img_bg;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.qr_code);

        initView();
    }

    private void initView() {
        doTitle();

        img= (ImageView) findViewById(R.id.img);
        img_bg= (ImageView) findViewById(R.id.img_bg);

        // Picasso downloads and sets the image asynchronously, so the view stays empty until the
        // download finishes.
        Picasso.with(this).load("http://app.sample-host.example/apis/user/code?id="+SharedPrefUtil.getCompID()).into(img);

    }

    private void doTitle() {
        tv_title = (TextView) findViewById(R.id.titlebar_title);
        tv_title.setText(R.string.qr_code);
        ll_goback = (LinearLayout) findViewById(R.id.titlebar_left_ll);
        ll_goback.setVisibility(View.VISIBLE);
    }


    /**
     * The class implements no listener interface, so this method is not an override. It reacts
     * only to the title bar back id and finishes through ActivityUtil.
     */
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.titlebar_left_ll:
                ActivityUtil.finish(this);
                break;
        }
    }

}
