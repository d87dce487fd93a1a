/*
 * Loads one existing contract from the server, shows it in an editable form, and lets the user
 * change its status, dates, contacts, products and up to three photos before posting the update or
 * deleting the contract. onCreate clears the temporary image files (initData), requests the
 * approver list (load) and binds the views (initView), which then requests the contract detail
 * (loadData). A photo goes from the camera into tempPath, then through cropPhoto into imgPath and
 * newImgPath, and updatePhoto uploads it; every successful photo change calls initData and
 * loadData again to refresh the slots. The field num carries the chosen photo slot from the tap to
 * the dialog and on to the server callbacks. The falg_ flags record which slots already hold a
 * photo, and tv_statu holds the status code that changeData sends.
 */
package com.talvalor.officetwo.activity.work.contract;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.squareup.picasso.Picasso;
import com.talvalor.officetwo.R;
import com.talvalor.officetwo.application.BaseActivity;
import com.talvalor.officetwo.beans.ApprovalPerBean;
import com.talvalor.officetwo.util.ActivityUtil;
import com.talvalor.officetwo.util.DateUtil;
import com.talvalor.officetwo.util.ImageUtil;
import com.talvalor.officetwo.util.JsonUtil;
import com.talvalor.officetwo.util.MathUtil;
import com.talvalor.officetwo.util.SharedPrefUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * 编辑合同
 *
 */
public class EditContaractActivity extends BaseActivity implements OnClickListener {

    /**
     * Computed once, when the class is loaded, from the external storage directory; every image
     * path below is built from it.
     */
    public static final String PATH_SDCARD = Environment.getExternalStorageDirectory().getPath();

    /**
     * Folder for the temporary images; initData creates it if it is missing.
     */
    public static final String PATH_IMAGE = PATH_SDCARD + "/269office/Img";

    /**
     * cropPhoto writes the decoded camera bitmap here before compression. The field is static, so
     * every instance of the activity shares the same file.
     */
    private static String imgPath = PATH_IMAGE + "/tempimg_1.jpg";

    /**
     * Static initializers run in textual order, so imgPath must stay declared above this line or
     * getNewPath would receive null. If ImageUtil.splitPath returns the path without its extension
     * and the extension itself, ".../tempimg_1.jpg" becomes ".../tempimg_1_c.jpg". Both the
     * preview and the upload read this file.
     */
    private static String newImgPath = getNewPath(imgPath);

    static int IO_BUFFER_SIZE = 1024;

    private TextView tv_title;

    /**
     * et_a_leader and et_b_leader are plain TextViews filled by pickers. et_a_leader takes the
     * contract's custorm_name or the result of request 1002. et_b_leader takes the contract's name
     * or the result of request 1001.
     */
    private TextView tv_status, tv_customer, tv_qy_date, tv_losex_date, tv_order_product, et_a_leader, et_b_leader, tv_order_num;

    private TextView tv_dq_date, tv_02, tv_01, tv_03, tv_right_txt, tv_delete, tv_order, tv_approval;

    /**
     * changeData reads these inputs back as the price, delivery and description parameters.
     */
    private EditText et_contract_amount, et_getthing_address, et_getthing_per, et_phone, et_wuliu, et_comment;

    // 获取商品地址联系人 手机号 物流公司 联系人地址
    private LinearLayout ly_goback, ly_getthing_address, ly_getthing_per, ly_monile, ly_wuliu;

    // 订单编号
    private LinearLayout ly_order_num;

    /**
     * Containers for the three photo slots. loadData, cropPhoto, deletePhoto and a failed upload
     * switch their visibility so that filled slots, plus at most one empty "add" slot, are shown.
     */
    private RelativeLayout rl_01, rl_02, rl_03;

    /**
     * Each image view shows either a remote photo loaded with Picasso or the local compressed file
     * newImgPath.
     */
    private ImageView img_01, img_02, img_03;
    // 合同编号
    private TextView et_contract_num, tv_sx_date;

    // 添加图片的路径
    private String tempPath = PATH_IMAGE + "/sign.jpg";

    // 记录是否添加了图片（添加时判断用）
    private boolean falg_01 = false, falg_02 = false, falg_03 = false;

    /**
     * Layout params reused by addImg to stretch the camera option to the full screen width.
     */
    ViewGroup.LayoutParams para;

    /**
     * Read in onCreate before initView so that addImg can size its dialog row.
     */
    int screenWidth;

    private int imgCount = 0;
    /**
     * One Calendar shared by all four date pickers; each pick overwrites its year, month and day
     * before the date is formatted.
     */
    protected Calendar mDate = Calendar.getInstance();
    /**
     * Contract id taken from the launching intent; every contract and photo request sends it as
     * "id".
     */
    private String id;

    /**
     * The three photo paths from the detail response joined with "#", with a trailing "#" even
     * when a path is empty.
     */
    String imgURL;

    /**
     * Every date picker overwrites dateStr with DateUtil.DateToLong of its chosen date, so it
     * holds only the most recent pick from any of the four pickers.
     */
    String dateStr = "", dateEnd = "";

    /**
     * String.split drops trailing empty strings but keeps leading ones. "a.jpg#b.jpg##" gives 2
     * entries, "###" gives 0 entries, and "#b.jpg#c.jpg#" gives 3 entries with an empty first one.
     */
    String[] strImage;

    /**
     * Captured when the activity is created; the pickers fall back to it when their field is still
     * empty.
     */
    Calendar today = Calendar.getInstance();

    /**
     * customerID comes from the contract's custorm_id; it is passed to both contact pickers and
     * sent back on save. amount is the item count returned by the product picker.
     */
    String customerID = "", amount = "";

    // 选择商品
    ArrayList<String> order_ids = new ArrayList<String>();

    /**
     * product_ids preselects the product picker. product_id is sent as contract_product_id on
     * save; it starts as the contract's value and is replaced by the picker's "id". own_id comes
     * from the contract or from request 1001. user_id from the intent is used only by loadData;
     * the other requests use SharedPrefUtil.getUserID.
     */
    String product_ids = "", own_id = "", own_name = "", contract_product_id = "", product_id = "", user_id = "";

    /**
     * Status code "1" to "4" sent on save. loadData sets it from the contract and dialogtatus
     * replaces it.
     */
    private String tv_statu;

    // 当前操作的图片序号
    int num;

    /**
     * Approver names joined with commas by load and shown in tv_approval.
     */
    String appraval_per = "";

    /**
     * Replaced wholesale by the fastjson parse in load.
     */
    List<ApprovalPerBean> mList = new ArrayList<ApprovalPerBean>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_contract);
        // The launching intent must carry extras named "id" and "user_id". Both are read before
        // initView because loadData, started from initView, sends them.
        id = this.getIntent().getExtras().getString("id");
        user_id = this.getIntent().getExtras().getString("user_id");
        screenWidth = MathUtil.getPhonePX(this);
        // Deletes any temporary images left from an earlier run before anything else can show or
        // upload them.
        initData();
        // Started before initView, but its success handler runs later as an asynchronous callback;
        // by then initView has assigned tv_approval, which the handler writes.
        load();
        initView();
    }

    private void initView() {
        tv_title = (TextView) findViewById(R.id.titlebar_title);
        tv_title.setText("编辑合同");
        ly_goback = (LinearLayout) findViewById(R.id.titlebar_left_ll);
        ly_goback.setVisibility(View.VISIBLE);
        tv_right_txt = (TextView) findViewById(R.id.titlebar_right_Txt);
        tv_right_txt.setVisibility(View.VISIBLE);
        tv_right_txt.setText("完成");

        tv_status = (TextView) findViewById(R.id.tv_status);
        tv_customer = (TextView) findViewById(R.id.tv_customer);
        tv_qy_date = (TextView) findViewById(R.id.tv_qy_date);
        tv_dq_date = (TextView) findViewById(R.id.tv_dq_date);
        tv_sx_date = (TextView) findViewById(R.id.tv_sx_date);
        tv_losex_date = (TextView) findViewById(R.id.tv_losex_date);
        tv_order_product = (TextView) findViewById(R.id.tv_buy_thing);
        tv_order = (TextView) findViewById(R.id.tv_order);
        tv_delete = (TextView) findViewById(R.id.tv_delete);
        tv_approval = (TextView) findViewById(R.id.tv_approval);

        et_contract_num = (TextView) findViewById(R.id.et_contract_num);
        et_a_leader = (TextView) findViewById(R.id.et_a_leader);
        et_b_leader = (TextView) findViewById(R.id.et_b_leader);
        et_contract_amount = (EditText) findViewById(R.id.et_contract_amount);
        et_comment = (EditText) findViewById(R.id.et_dec_content);
        et_getthing_address = (EditText) findViewById(R.id.et_get_thing_address);
        et_getthing_per = (EditText) findViewById(R.id.et_get_thing_person);
        et_phone = (EditText) findViewById(R.id.et_mobile);
        et_wuliu = (EditText) findViewById(R.id.et_wuliu);
        tv_order_num = (TextView) findViewById(R.id.tv_order_num);

        ly_order_num = (LinearLayout) findViewById(R.id.ly_order_num);
        ly_getthing_address = (LinearLayout) findViewById(R.id.ly_get_thing_address);
        ly_getthing_per = (LinearLayout) findViewById(R.id.ly_get_thing_person);
        ly_monile = (LinearLayout) findViewById(R.id.ly_phone);
        ly_wuliu = (LinearLayout) findViewById(R.id.ly_wuliu);

        rl_01 = (RelativeLayout) findViewById(R.id.rl_01);
        rl_02 = (RelativeLayout) findViewById(R.id.rl_02);
        rl_03 = (RelativeLayout) findViewById(R.id.rl_03);

        img_01 = (ImageView) findViewById(R.id.img_01);
        img_02 = (ImageView) findViewById(R.id.img_02);
        img_03 = (ImageView) findViewById(R.id.img_03);

        tv_01 = (TextView) findViewById(R.id.tv_01);
        tv_02 = (TextView) findViewById(R.id.tv_02);
        tv_03 = (TextView) findViewById(R.id.tv_03);

        // Each delete badge records its slot before opening the confirmation, so deletePhoto sends
        // photo_id 1, 2 or 3.
        tv_01.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                num = 0;
                delImg();
            }
        });
        tv_02.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                num = 1;
                delImg();
            }
        });
        tv_03.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                num = 2;
                delImg();
            }
        });

        tv_customer.setOnClickListener(this);
        tv_qy_date.setOnClickListener(this);
        tv_dq_date.setOnClickListener(this);
        tv_sx_date.setOnClickListener(this);
        tv_losex_date.setOnClickListener(this);
        tv_order_product.setOnClickListener(this);
        tv_status.setOnClickListener(this);
        ly_goback.setOnClickListener(this);
        tv_right_txt.setOnClickListener(this);
        et_b_leader.setOnClickListener(this);
        et_a_leader.setOnClickListener(this);
        tv_order.setOnClickListener(this);
        tv_delete.setOnClickListener(this);

        // Called last because its response handler writes into every view looked up above.
        loadData();

    }

    /**
     * Checks the required fields in a fixed order and toasts only the first one that is missing.
     * For example, with status and customer filled but the own-side representative empty, it shows
     * "请选择己方代表" and returns false. The bill date, the description and et_a_leader are not checked.
     */
    private boolean checkParam() {
        boolean isCompleteParams = false;

        if (TextUtils.isEmpty(tv_status.getText().toString().trim())) {
            toast("状态不能为空");
        } else if (TextUtils.isEmpty(tv_customer.getText().toString().trim())) {
            toast("请选择客户");
        } else if (TextUtils.isEmpty(et_b_leader.getText().toString().trim())) {
            toast("请选择己方代表");
        }else if (TextUtils.isEmpty(tv_qy_date.getText().toString().trim())) {
            toast("请选择签约日期");
        } else if (TextUtils.isEmpty(et_contract_amount.getText().toString().trim())) {
            toast("请输入合同金额");
        } else if (TextUtils.isEmpty(tv_dq_date.getText().toString().trim())) {
            toast("请选择到期日期");
        } else if (TextUtils.isEmpty(tv_sx_date.getText().toString().trim())) {
            toast("请选择生效日期");
        } else  {
            isCompleteParams = true;
        }

        return isCompleteParams;
    }

    @Override
    public void onClick(View arg0) {
        // One Intent is shared by the picker branches. The request codes 1000, 1001 and 1002 route
        // each picker's result in onActivityResult.
        Intent intent = new Intent();
        switch (arg0.getId()) {
            // A slot opens the camera dialog only while it is empty. num is zero-based, while the
            // number passed to addImg is one-based.
            case R.id.rl_01:
                if (!falg_01) {
                    num = 0;
                    addImg(1);
                }
                break;
            case R.id.rl_02:
                if (!falg_02) {
                    num = 1;
                    addImg(2);
                }
                break;
            case R.id.rl_03:
                if (!falg_03) {
                    num = 2;
                    addImg(3);
                }
                break;
            case R.id.tv_status:
                dialogtatus();
                break;
            case R.id.tv_qy_date:
                showQyDate();
                break;
            case R.id.tv_losex_date:
                showLoseDate();
                break;
            case R.id.tv_dq_date:
                showDqDate();
                break;
            case R.id.tv_sx_date:
                showSxDate();
                break;
            case R.id.tv_buy_thing:
                // The product picker receives the current product ids and flag "2"; its result
                // comes back under request code 1000.
                intent.putExtra("product_ids", product_ids);
                intent.putExtra("flag", "2");
                intent.setClass(this, OrderProductActivity.class);
                startActivityForResult(intent, 1000);
                break;
            case R.id.titlebar_left_ll:
                dialog();
                break;
            case R.id.titlebar_right_Txt:
                // Save runs only after checkParam passes. Any exception thrown while building the
                // request is printed, not shown to the user.
                try {
                    if (checkParam()) {
                        changeData();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case R.id.tv_order:
                // Only shows a toast; no order is created from this screen.
                toast("您的合同还未通过审批!");
                break;
            case R.id.et_a_leader:
                // Both contact pickers receive the contract's customer id. Flag "2" with request
                // 1002 fills et_a_leader, and flag "4" with request 1001 fills et_b_leader.
                intent.putExtra("custorm_id", customerID);
                intent.putExtra("flag", "2");
                intent.setClass(this, CustomerCantactsActivity.class);
                startActivityForResult(intent, 1002);
                break;
            case R.id.et_b_leader:
                intent.putExtra("custorm_id", customerID);
                intent.putExtra("flag", "4");
                intent.setClass(this, ContractFzrListActivity.class);
                startActivityForResult(intent, 1001);
                break;
            case R.id.tv_delete:
                dialogDelete();
                break;
        }

    }

    /**
     * Builds "DD" followed by the unpadded year, month, day, hour, minute and second, then three
     * digits from MathUtil.getThreeNum. Calendar.MONTH is zero-based, so 5 March 2021 at 09:07:03
     * gives "DD202125973" followed by the three digits.
     */
    private void orderNum() {
        Calendar c = Calendar.getInstance();
        int year = c.get(Calendar.YEAR);
        int month = c.get(Calendar.MONTH);
        int day = c.get(Calendar.DAY_OF_MONTH);

        int hour = c.get(Calendar.HOUR_OF_DAY);
        int minute = c.get(Calendar.MINUTE);
        int second = c.get(Calendar.SECOND);
        String contractnum = "DD" + String.valueOf(year) + String.valueOf(month) + String.valueOf(day)
                + String.valueOf(hour) + String.valueOf(minute) + String.valueOf(second) + MathUtil.getThreeNum();
        tv_order_num.setText(contractnum);

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK is handled, so a cancelled camera or picker leaves every field unchanged.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 300:
                    // The camera was told to write to tempPath through EXTRA_OUTPUT, so the image
                    // is read from that file rather than from the result intent.
                    File temp = new File(tempPath);
                    cropPhoto(Uri.fromFile(temp));
                    break;
                case 1000:
                    if (data != null) {
                        // The picker's "id" replaces product_id, which is what changeData submits;
                        // the label shows the count, for example "共计3件".
                        amount = data.getExtras().getString("amount");
                        product_id = data.getExtras().getString("id");
                        tv_order_product.setText("共计" + amount + "件");
                    }
                    break;
                case 1001:
                    if (data != null) {
                        // "key" becomes own_id, which changeData sends, and "val" is shown in
                        // et_b_leader.
                        own_name = data.getExtras().getString("val");
                        own_id = data.getExtras().getString("key");
                        et_b_leader.setText(own_name);
                    }
                    break;
                case 1002:
                    if (data != null) {
                        // Only the contact name is kept; changeData submits it as custorm_name.
                        String cus_name = data.getExtras().getString("name");
                        data.getExtras().getString("id");
                        et_a_leader.setText(cus_name);
                    }
                    break;
            }
        }

    }

    /**
     * 加载数据
     */
    private void loadData() {
        // GET request for the contract detail, sent with the intent's user_id, the stored company
        // id and the contract id. The progress dialog is dismissed first in both callbacks.
        AsyncHttpClient client = new AsyncHttpClient();
        RequestParams params = new RequestParams();
        String url = "http://app.crm-service.example/apis/crm/contract/contract-detail";

        params.put("user_id", user_id);
        params.put("company_id", SharedPrefUtil.getCompID());
        params.put("id", id);
        final ProgressDialog dlg = ProgressDialog.show(this, "", "请稍等");
        client.get(url, params, new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
                dlg.dismiss();
                try {
                    JSONObject obj = new JSONObject(new String(arg2));
                    if (JsonUtil.isSuccess(obj)) {
                        // result and contract are required. getJSONObject throws when either is
                        // missing, and the catch below then leaves the form partly filled. order
                        // is optional: optJSONObject returns null and the block at the end is
                        // skipped.
                        JSONObject result = obj.getJSONObject("result");
                        JSONObject contract = result.getJSONObject("contract");
                        JSONObject order = result.optJSONObject("order");
                        // Maps codes 1 to 4 to their labels and colours, the same pairs
                        // dialogtatus uses. Any other code leaves the status text empty, so
                        // checkParam blocks saving until a status is chosen.
                        String status = contract.getString("status");
                        if ("1".equals(status)) {
                            tv_status.setText("未开票");
                            tv_status.setTextColor(getResources().getColor(R.color.tv_color_red));
                        } else if ("2".equals(status)) {
                            tv_status.setText("已开票");
                            tv_status.setTextColor(getResources().getColor(R.color.tv_color_red));
                        } else if ("3".equals(status)) {
                            tv_status.setText("已回款");
                            tv_status.setTextColor(getResources().getColor(R.color.tv_color_green));
                        } else if ("4".equals(status)) {
                            tv_status.setText("已作废");
                            tv_status.setTextColor(getResources().getColor(R.color.tv_color_03));
                        }

                        // Kept so that a save without new picks sends back the contract's own
                        // customer and own-side ids.
                        customerID = contract.getString("custorm_id");
                        own_id = contract.getString("own_id");
                        imgURL = contract.getString("photo1") + "#" + contract.getString("photo2") + "#" + contract.getString("photo3") + "#";

                        // Each non-empty photo field is loaded into its slot and marks that slot
                        // as filled, so tapping it will not open the camera.
                        if (!TextUtils.isEmpty(contract.getString("photo1"))) {
                            Picasso.with(EditContaractActivity.this).load("http://app.crm-service.example/" + contract.getString("photo1")).into(img_01);
                            falg_01 = true;
                        }
                        if (!TextUtils.isEmpty(contract.getString("photo2"))) {
                            Picasso.with(EditContaractActivity.this).load("http://app.crm-service.example/" + contract.getString("photo2")).into(img_02);
                            falg_02 = true;
                        }
                        if (!TextUtils.isEmpty(contract.getString("photo3"))) {
                            Picasso.with(EditContaractActivity.this).load("http://app.crm-service.example/" + contract.getString("photo3")).into(img_03);
                            falg_03 = true;
                        }
                        // Sets slot visibility from the number of entries after the split, and
                        // loads the same images again. That count runs up to the last non-empty
                        // photo, so "a##c#" counts 3 even though photo2 is empty.
                        if (!TextUtils.isEmpty(imgURL)) {
                            strImage = imgURL.split("#");
                            // One photo: slot 1 shows it with its delete badge, and slot 2 appears
                            // with the add placeholder.
                            if (strImage.length == 1) {
                                rl_01.setVisibility(View.VISIBLE);
                                img_01.setVisibility(View.VISIBLE);
                                Picasso.with(EditContaractActivity.this).load("http://app.crm-service.example/" + strImage[0]).into(img_01);
                                rl_02.setVisibility(View.VISIBLE);
                                tv_01.setVisibility(View.VISIBLE);
                                img_02.setImageResource(R.drawable.add_photo);
                                imgCount = 1;
                            } else if (strImage.length == 2) {
                                rl_01.setVisibility(View.VISIBLE);
                                rl_02.setVisibility(View.VISIBLE);
                                rl_03.setVisibility(View.VISIBLE);
                                img_01.setVisibility(View.VISIBLE);
                                img_02.setVisibility(View.VISIBLE);
                                Picasso.with(EditContaractActivity.this).load("http://app.crm-service.example/" + strImage[0]).into(img_01);
                                Picasso.with(EditContaractActivity.this).load("http://app.crm-service.example/" + strImage[1]).into(img_02);
                                rl_02.setVisibility(View.VISIBLE);
                                tv_01.setVisibility(View.VISIBLE);
                                tv_02.setVisibility(View.VISIBLE);
                                img_03.setImageResource(R.drawable.add_photo);
                                imgCount = 2;
                            } else if (strImage.length == 3) {
                                rl_01.setVisibility(View.VISIBLE);
                                rl_02.setVisibility(View.VISIBLE);
                                rl_03.setVisibility(View.VISIBLE);
                                img_01.setVisibility(View.VISIBLE);
                                img_02.setVisibility(View.VISIBLE);
                                img_03.setVisibility(View.VISIBLE);
                                Picasso.with(EditContaractActivity.this).load("http://app.crm-service.example/" + strImage[0]).into(img_01);
                                Picasso.with(EditContaractActivity.this).load("http://app.crm-service.example/" + strImage[1]).into(img_02);
                                Picasso.with(EditContaractActivity.this).load("http://app.crm-service.example/" + strImage[2]).into(img_03);
                                tv_01.setVisibility(View.VISIBLE);
                                tv_02.setVisibility(View.VISIBLE);
                                tv_03.setVisibility(View.VISIBLE);
                                imgCount = 3;
                            }
                        }
                        // Reset from the server on every load, so a save resends the current
                        // status unless the status dialog changes it.
                        tv_statu = contract.getString("status");
                        tv_customer.setText(contract.getString("username"));
                        et_contract_num.setText(contract.getString("contract_code"));
                        et_a_leader.setText(contract.getString("custorm_name"));
                        et_b_leader.setText(contract.getString("name"));
                        // These JSON keys are the same ones changeData posts back, so tv_qy_date
                        // carries due_time, tv_dq_date end_date, tv_sx_date start_date and
                        // tv_losex_date bill_time. The two methods must change together.
                        tv_qy_date.setText(contract.getString("due_time"));
                        tv_dq_date.setText(contract.getString("end_date"));
                        tv_sx_date.setText(contract.getString("start_date"));
                        tv_losex_date.setText(contract.getString("bill_time"));
                        et_contract_amount.setText(contract.getString("price"));
                        et_comment.setText(contract.getString("description"));

                        // The contract's product ids both preselect the product picker and serve
                        // as the saved value until the picker returns a new id.
                        product_ids = contract.getString("contract_product_id");
                        product_id = contract.getString("contract_product_id");
                        contract_product_id = product_ids;
                        // The item count comes from result.num, not from the contract object.
                        tv_order_product.setText("共" + result.getString("num") + "件");

                        if (order != null) {
                            // A non-empty order_code shows the delivery fields and hides the "no
                            // order" notice; an empty one does the reverse. The fields are filled
                            // either way, so changeData always resubmits them.
                            if (!"".equals(order.getString("order_code"))) {
                                ly_getthing_address.setVisibility(View.VISIBLE);
                                ly_getthing_per.setVisibility(View.VISIBLE);
                                ly_order_num.setVisibility(View.VISIBLE);
                                ly_monile.setVisibility(View.VISIBLE);
                                ly_wuliu.setVisibility(View.VISIBLE);
                                tv_order.setVisibility(View.GONE);
                            } else {
                                ly_getthing_address.setVisibility(View.GONE);
                                ly_getthing_per.setVisibility(View.GONE);
                                ly_order_num.setVisibility(View.GONE);
                                ly_monile.setVisibility(View.GONE);
                                ly_wuliu.setVisibility(View.GONE);
                                tv_order.setVisibility(View.VISIBLE);
                            }
                            tv_order_num.setText(order.getString("order_code"));
                            et_getthing_per.setText(order.getString("consignee"));
                            et_phone.setText(order.getString("phone"));
                            et_wuliu.setText(order.getString("express"));
                            et_getthing_address.setText(order.getString("order_address"));
                        }
                    } else {
                        // The server answered but reported failure; JsonUtil shows its message and
                        // the form stays as it is.
                        JsonUtil.toastWrongMsg(EditContaractActivity.this, obj);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onFailure(int arg0, Header[] arg1, byte[] arg2, Throwable arg3) {
                // The error body is parsed inside the try block, so a null or non-JSON body only
                // prints a stack trace.
                dlg.dismiss();
                try {
                    JSONObject obj = new JSONObject(new String(arg2));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * dialog 供前端选择
     */
    private void dialogtatus() {
        // Reuses a six-row selection layout and hides the last two rows. The local tv_01 to tv_03
        // shadow the photo-badge fields of the same name inside this method.
        View view = View.inflate(this, R.layout.dialog_select_edu, null);
        final TextView tv_01 = (TextView) view.findViewById(R.id.tv_01);
        final TextView tv_02 = (TextView) view.findViewById(R.id.tv_02);
        final TextView tv_03 = (TextView) view.findViewById(R.id.tv_03);
        final TextView tv_04 = (TextView) view.findViewById(R.id.tv_04);
        final TextView tv_05 = (TextView) view.findViewById(R.id.tv_05);
        final TextView tv_06 = (TextView) view.findViewById(R.id.tv_06);
        tv_01.setText("未开票");
        tv_02.setText("已开票");
        tv_03.setText("已回款");
        tv_04.setText("已作废");
        tv_05.setVisibility(View.GONE);
        tv_06.setVisibility(View.GONE);
        final Dialog dialog = new Dialog(this, R.style.friend_dialog);
        dialog.setContentView(view);
        dialog.show();
        // 未开票
        tv_01.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Each choice sets the same code and colour that loadData uses for that label, and
                // then closes the dialog.
                tv_statu = "1";
                tv_status.setText(tv_01.getText().toString().trim());
                tv_status.setTextColor(getResources().getColor(R.color.tv_color_red));
                dialog.cancel();
            }
        });
        // 已开票
        tv_02.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                tv_statu = "2";
                tv_status.setText(tv_02.getText().toString().trim());
                tv_status.setTextColor(getResources().getColor(R.color.tv_color_red));
                dialog.cancel();
            }
        });
        tv_03.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                tv_statu = "3";
                tv_status.setText(tv_03.getText().toString().trim());
                tv_status.setTextColor(getResources().getColor(R.color.tv_color_green));
                dialog.cancel();
            }
        });
        // 已作废
        tv_04.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                tv_statu = "4";
                tv_status.setText(tv_04.getText().toString().trim());
                tv_status.setTextColor(getResources().getColor(R.color.tv_color_03));
                dialog.cancel();
            }
        });
    }

    /**
     * 显示签约时间
     */
    private void showQyDate() {
        // Expects the field in yyyy-MM-dd form to preset the picker. For "2021-03-05" the dialog
        // opens on 2021, month index 2 and day 5, because DatePickerDialog months are zero-based.
        // An empty field leaves the parts at 0, and today's date is used instead.
        String exsits_time = tv_qy_date.getText().toString().trim();
        int year = 0, month = 0, day = 0;
        if (exsits_time.length() > 4) {
            year = Integer.parseInt(exsits_time.split("-")[0]);
            month = Integer.parseInt(exsits_time.split("-")[1]);
            day = Integer.parseInt(exsits_time.split("-")[2]);
        }
        // Writes into the shared mDate and formats it with Locale.US so the digits stay ASCII. The
        // text set on tv_qy_date is what changeData sends as due_time.
        DatePickerDialog dlg = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                mDate.set(Calendar.YEAR, year);
                mDate.set(Calendar.MONTH, monthOfYear);
                mDate.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
                String date = sdf.format(mDate.getTime());

                dateStr = DateUtil.DateToLong(date, "yyyy-MM-dd");
                tv_qy_date.setText(date);
            }
        }, year == 0 ? today.get(Calendar.YEAR) : year, month == 0 ? today.get(Calendar.MONTH) : month - 1, day == 0 ? today
                .get(Calendar.DAY_OF_MONTH) : day);
        dlg.show();
    }

    /**
     * 显示到期时间
     */
    private void showDqDate() {
        // Same parsing and fallback as the signing date. The chosen value is sent as end_date and
        // is required by checkParam.
        String exsits_time = tv_dq_date.getText().toString().trim();
        int year = 0, month = 0, day = 0;
        if (exsits_time.length() > 4) {
            year = Integer.parseInt(exsits_time.split("-")[0]);
            month = Integer.parseInt(exsits_time.split("-")[1]);
            day = Integer.parseInt(exsits_time.split("-")[2]);
        }
        DatePickerDialog dlg = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                mDate.set(Calendar.YEAR, year);
                mDate.set(Calendar.MONTH, monthOfYear);
                mDate.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
                String date = sdf.format(mDate.getTime());

                dateStr = DateUtil.DateToLong(date, "yyyy-MM-dd");
                tv_dq_date.setText(date);
            }
        }, year == 0 ? today.get(Calendar.YEAR) : year, month == 0 ? today.get(Calendar.MONTH) : month - 1, day == 0 ? today
                .get(Calendar.DAY_OF_MONTH) : day);
        dlg.show();
    }

    /**
     * 显示生效时间
     */
    private void showSxDate() {
        // Same parsing and fallback. The value is sent as start_date and is required by
        // checkParam.
        String exsits_time = tv_sx_date.getText().toString().trim();
        int year = 0, month = 0, day = 0;
        if (exsits_time.length() > 4) {
            year = Integer.parseInt(exsits_time.split("-")[0]);
            month = Integer.parseInt(exsits_time.split("-")[1]);
            day = Integer.parseInt(exsits_time.split("-")[2]);
        }
        DatePickerDialog dlg = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                mDate.set(Calendar.YEAR, year);
                mDate.set(Calendar.MONTH, monthOfYear);
                mDate.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
                String date = sdf.format(mDate.getTime());

                dateStr = DateUtil.DateToLong(date, "yyyy-MM-dd");
                tv_sx_date.setText(date);
            }
        }, year == 0 ? today.get(Calendar.YEAR) : year, month == 0 ? today.get(Calendar.MONTH) : month - 1, day == 0 ? today
                .get(Calendar.DAY_OF_MONTH) : day);
        dlg.show();
    }

    /**
     * 显示回款时间
     */
    private void showLoseDate() {
        // Same parsing and fallback. The value is sent as bill_time and is the only date that
        // checkParam does not require.
        String exsits_time = tv_losex_date.getText().toString().trim();
        int year = 0, month = 0, day = 0;
        if (exsits_time.length() > 4) {
            year = Integer.parseInt(exsits_time.split("-")[0]);
            month = Integer.parseInt(exsits_time.split("-")[1]);
            day = Integer.parseInt(exsits_time.split("-")[2]);
        }
        DatePickerDialog dlg = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                mDate.set(Calendar.YEAR, year);
                mDate.set(Calendar.MONTH, monthOfYear);
                mDate.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
                String date = sdf.format(mDate.getTime());

                dateStr = DateUtil.DateToLong(date, "yyyy-MM-dd");
                tv_losex_date.setText(date);
            }
        }, year == 0 ? today.get(Calendar.YEAR) : year, month == 0 ? today.get(Calendar.MONTH) : month - 1, day == 0 ? today
                .get(Calendar.DAY_OF_MONTH) : day);
        dlg.show();
    }

    /**
     * 退出
     */
    private void dialog() {
        // Confirmation before leaving. The right button finishes the activity without saving, and
        // the left button only closes the dialog.
        View view = View.inflate(this, R.layout.dialog_del, null);
        TextView tv_title = (TextView) view.findViewById(R.id.tv_title);
        Button tv_left = (Button) view.findViewById(R.id.tv_left);
        Button tv_right = (Button) view.findViewById(R.id.tv_right);
        tv_title.setText("确定退出编辑吗");
        final Dialog dialog = new Dialog(this, R.style.friend_dialog);
        dialog.setContentView(view);
        dialog.show();

        tv_left.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View paramView) {
                dialog.cancel();
            }
        });
        tv_right.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {

                finish();
                dialog.cancel();
            }
        });
    }

    /**
     * 删除时的dialog
     */
    private void dialogDelete() {
        // The right button starts the delete request and closes the dialog. The activity finishes
        // only if the server reports success.
        View view = View.inflate(this, R.layout.dialog_del, null);
        TextView tv_title = (TextView) view.findViewById(R.id.tv_title);
        Button tv_left = (Button) view.findViewById(R.id.tv_left);
        Button tv_right = (Button) view.findViewById(R.id.tv_right);
        tv_title.setText("确定删除合同吗");
        final Dialog dialog = new Dialog(this, R.style.friend_dialog);
        dialog.setContentView(view);
        dialog.show();

        tv_left.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View paramView) {
                dialog.cancel();
            }
        });
        tv_right.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                deleteData();
                dialog.cancel();

            }
        });
    }

    /**
     * 修改合同接口
     */
    private void changeData() throws Exception {
        // Joins the selected order ids with commas, so ["3","7","9"] becomes "3,7,9". When the
        // list is empty, contract_product_id keeps the value loadData gave it.
        if (order_ids.size() != 0) {
            contract_product_id = order_ids.get(0);
            if (order_ids.size() > 1) {
                for (int i = 1; i < order_ids.size(); i++) {
                    contract_product_id = contract_product_id + "," + order_ids.get(i);
                }
            }
        }
        // Each text is read back from the view that loadData filled from the same JSON key.
        String bill_time = tv_losex_date.getText().toString().trim();
        String due_time = tv_qy_date.getText().toString().trim();
        String price = et_contract_amount.getText().toString().trim();
        String start_date = tv_sx_date.getText().toString().trim();
        String end_date = tv_dq_date.getText().toString().trim();
        String description = et_comment.getText().toString().trim();

        String order_code = tv_order_num.getText().toString().trim();
        String phone = et_phone.getText().toString().trim();
        String consignee = et_getthing_per.getText().toString().trim();
        String order_address = et_getthing_address.getText().toString().trim();
        String express = et_wuliu.getText().toString().trim();
        String contract_code = et_contract_num.getText().toString().trim();
        String custorm_name = et_a_leader.getText().toString().trim();

        AsyncHttpClient client = new AsyncHttpClient();
        RequestParams params = new RequestParams();
        String url = "http://app.crm-service.example/apis/crm/contract/update-contract";
        // Uses the stored user id, not the user_id passed in the intent.
        params.put("user_id", SharedPrefUtil.getUserID());
        params.put("company_id", SharedPrefUtil.getCompID());
        params.put("id", id);

        params.put("own_id", own_id);
        params.put("custorm_id", customerID);
        params.put("bill_time", bill_time);
        params.put("due_time", due_time);
        params.put("contract_code", contract_code);
        params.put("price", price);
        params.put("start_date", start_date);
        params.put("end_date", end_date);
        params.put("description", description);
        params.put("status", tv_statu);
        params.put("contract_product_id", product_id);
        params.put("custorm_name", custorm_name);
        params.put("order_code", order_code);
        params.put("phone", phone);
        params.put("consignee", consignee);
        params.put("order_address", order_address);
        params.put("express", express);

        final ProgressDialog dlg = ProgressDialog.show(this, "", "请稍等");
        // POST request; the activity finishes only when JsonUtil.isSuccess accepts the response.
        // On a failure the server's "message" is toasted if the body parses as JSON.
        client.post(url, params, new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
                dlg.dismiss();
                try {
                    JSONObject obj = new JSONObject(new String(arg2));
                    if (JsonUtil.isSuccess(obj)) {
                        ActivityUtil.finish(EditContaractActivity.this);
                    } else {
                        JsonUtil.toastWrongMsg(EditContaractActivity.this, obj);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int arg0, Header[] arg1, byte[] arg2, Throwable arg3) {
                dlg.dismiss();
                try {
                    JSONObject obj = new JSONObject(new String(arg2));
                    String msg = obj.getString("message");
                    toast(msg);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        });

    }

    /**
     * 删除接口
     */
    private void deleteData() {
        // GET request with the stored user and company ids and the contract id. Success closes the
        // screen through ActivityUtil.finish.
        AsyncHttpClient client = new AsyncHttpClient();
        RequestParams params = new RequestParams();
        String url = "http://app.crm-service.example/apis/crm/contract/delete-contract";
        params.put("user_id", SharedPrefUtil.getUserID());
        params.put("company_id", SharedPrefUtil.getCompID());
        params.put("id", id);
        final ProgressDialog dlg = ProgressDialog.show(this, "", "请稍等");
        client.get(url, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
                dlg.dismiss();
                try {
                    JSONObject obj = new JSONObject(new String(arg2));
                    if (JsonUtil.isSuccess(obj)) {
                        ActivityUtil.finish(EditContaractActivity.this);
                    } else {
                        JsonUtil.toastWrongMsg(EditContaractActivity.this, obj);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int arg0, Header[] arg1, byte[] arg2, Throwable arg3) {
                dlg.dismiss();
                JSONObject obj;
                try {
                    obj = new JSONObject(new String(arg2));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    // 照片的删除
    private void deletePhoto() {
        // Deletes the photo in slot num + 1 on the server.
        AsyncHttpClient client = new AsyncHttpClient();
        RequestParams params = new RequestParams();
        String url = "http://app.crm-service.example/apis/crm/contract/delete-photo";
        params.put("user_id", SharedPrefUtil.getUserID());
        params.put("company_id", SharedPrefUtil.getCompID());
        params.put("id", id);
        params.put("photo_id", num + 1);

        final ProgressDialog dlg = ProgressDialog.show(this, "", "请稍等");
        client.get(url, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
                dlg.dismiss();
                JSONObject obj;
                try {
                    obj = new JSONObject(new String(arg2));
                    if (JsonUtil.isSuccess(obj)) {
                        // On success the slots collapse to a single empty "add" slot. initData
                        // then deletes the temporary files, and loadData fetches the contract
                        // again to restore the remaining photos.
                        rl_01.setVisibility(View.VISIBLE);
                        img_01.setImageResource(R.drawable.add_photo);
                        tv_01.setVisibility(View.GONE);
                        rl_02.setVisibility(View.GONE);
                        tv_02.setVisibility(View.GONE);
                        rl_03.setVisibility(View.GONE);
                        tv_03.setVisibility(View.GONE);

                        initData();
                        loadData();

                    } else {
                        JsonUtil.toastWrongMsg(EditContaractActivity.this, obj);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int arg0, Header[] arg1, byte[] arg2, Throwable arg3) {
                dlg.dismiss();
                JSONObject obj;
                try {
                    obj = new JSONObject(new String(arg2));

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    // 上传照片
    private void updatePhoto() throws Exception {
        // Multipart upload of newImgPath as "photo" for slot num + 1. RequestParams.put with a
        // File throws FileNotFoundException when the file is missing, which is why the method
        // declares Exception.
        AsyncHttpClient client = new AsyncHttpClient();
        RequestParams params = new RequestParams();
        String url = "http://app.crm-service.example/apis/crm/contract/upload-photo";
        params.put("user_id", SharedPrefUtil.getUserID());
        params.put("company_id", SharedPrefUtil.getCompID());
        params.put("id", id);
        params.put("photo_id", num + 1);
        params.put("photo", new File(newImgPath));
        final ProgressDialog dlg = ProgressDialog.show(this, "", "请稍等");
        client.post(url, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
                dlg.dismiss();
                JSONObject obj;
                try {
                    obj = new JSONObject(new String(arg2));
                    if (JsonUtil.isSuccess(obj)) {
                        // The upload succeeded: the temporary files are deleted and the slots are
                        // rebuilt from fresh server data.
                        initData();
                        loadData();
                    } else {
                        JsonUtil.toastWrongMsg(EditContaractActivity.this, obj);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int arg0, Header[] arg1, byte[] arg2, Throwable arg3) {
                dlg.dismiss();
                toast("上传失败");
                // A failed upload clears all three flags, collapses the slots to one empty slot,
                // and reloads, so only the photos the server holds show again.
                falg_01 = false;
                falg_02 = false;
                falg_03 = false;
                rl_01.setVisibility(View.VISIBLE);
                img_01.setImageResource(R.drawable.add_photo);
                tv_01.setVisibility(View.GONE);
                rl_02.setVisibility(View.GONE);
                tv_02.setVisibility(View.GONE);
                rl_03.setVisibility(View.GONE);
                tv_03.setVisibility(View.GONE);
                loadData();
                JSONObject obj;
                try {
                    obj = new JSONObject(new String(arg2));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 初始化数据
     */
    private void initData() {
        // Creates the image folder if needed, then deletes both temporary images so a stale file
        // cannot be shown or uploaded. The local img_01 and img_02 here are Files that shadow the
        // ImageView fields.
        File file = new File(PATH_IMAGE);
        if (!file.exists()) { // 判断如果文件夹不存在则新建文件夹
            try {
                file.mkdirs();
            } catch (Exception e) {
            }
        }

        File img_01 = new File(newImgPath);
        File img_02 = new File(imgPath);
        if (img_01.exists()) {
            img_01.delete();
        }
        if (img_02.exists()) {
            img_02.delete();
        }
    }

    /**
     * 添加图片
     */
    private void addImg(int pos) {
        // Dialog offering only the camera option; its row is widened to the full screen width
        // measured in onCreate.
        View view = View.inflate(this, R.layout.dialog_select_photo02, null);
        TextView Txt01 = (TextView) view.findViewById(R.id.tv_photo);
        TextView Txt04 = (TextView) view.findViewById(R.id.tv_cancel);
        View v = view.findViewById(R.id.select_Gender_V);
        para = Txt01.getLayoutParams();
        para.width = screenWidth;
        Txt01.setLayoutParams(para);

        final Dialog dialog = new Dialog(this, R.style.friend_dialog);
        dialog.setContentView(view);
        dialog.show();

        // 拍照
        Txt01.setVisibility(View.VISIBLE);
        Txt01.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // The camera writes into tempPath, and the result returns under request code 300,
                // which starts cropPhoto.
                Uri dstUri = Uri.fromFile(new File(tempPath));
                Intent intentCamera = new Intent();
                intentCamera.putExtra(MediaStore.EXTRA_OUTPUT, dstUri);
                intentCamera.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
                startActivityForResult(intentCamera, 300);
                dialog.cancel();
            }
        });

        // 取消
        Txt04.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                dialog.cancel();
            }
        });
        // Tapping the background view closes the dialog, like Cancel.
        v.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                dialog.cancel();
            }
        });
    }

    /**
     * Decodes the camera image, saves it to imgPath, and calls ImageUtil.compressAndAddWatermark.
     * The preview and the upload below read newImgPath, so that file must exist once the call
     * returns. imgPath is set when the class loads, so the save branch runs whenever that path is
     * non-empty.
     */
    public void cropPhoto(Uri uri) {// uri 图片的路径
        try {
            // 先把图片解析成bitmap
            Bitmap head = MediaStore.Images.Media.getBitmap(getContentResolver(), uri);
            if (!"".equals(imgPath)) {
                setPicToView(head, imgPath);
                ImageUtil.compressAndAddWatermark(imgPath);
            }

            // Makes every slot visible first; the branch below then hides what does not apply to
            // the chosen slot.
            rl_01.setVisibility(View.VISIBLE);
            img_01.setVisibility(View.VISIBLE);
            tv_01.setVisibility(View.VISIBLE);
            rl_02.setVisibility(View.VISIBLE);
            img_02.setVisibility(View.VISIBLE);
            tv_02.setVisibility(View.VISIBLE);
            rl_03.setVisibility(View.VISIBLE);
            img_03.setVisibility(View.VISIBLE);
            tv_03.setVisibility(View.VISIBLE);
            // Slot 0: slot 1 shows the new image with its badge, slot 2 offers an add. Only flag 1
            // is set.
            if (num == 0) {
                rl_01.setVisibility(View.VISIBLE);
                img_01.setVisibility(View.VISIBLE);
                tv_01.setVisibility(View.VISIBLE);
                rl_02.setVisibility(View.VISIBLE);
                img_02.setVisibility(View.VISIBLE);
                tv_02.setVisibility(View.GONE);
                rl_03.setVisibility(View.GONE);
                img_03.setVisibility(View.VISIBLE);
                tv_03.setVisibility(View.GONE);
                falg_01 = true;
                falg_02 = false;
                falg_03 = false;
                ImageUtil.setPic(img_01, newImgPath);
            } else if (1 == num) {
                rl_01.setVisibility(View.VISIBLE);
                img_01.setVisibility(View.VISIBLE);
                tv_01.setVisibility(View.VISIBLE);
                rl_02.setVisibility(View.VISIBLE);
                img_02.setVisibility(View.VISIBLE);
                tv_02.setVisibility(View.VISIBLE);
                rl_03.setVisibility(View.VISIBLE);
                img_03.setVisibility(View.VISIBLE);
                tv_03.setVisibility(View.GONE);
                falg_01 = true;
                falg_02 = true;
                falg_03 = false;
                ImageUtil.setPic(img_02, newImgPath);
            } else if (2 == num) {
                rl_01.setVisibility(View.VISIBLE);
                img_01.setVisibility(View.VISIBLE);
                tv_01.setVisibility(View.VISIBLE);
                rl_02.setVisibility(View.VISIBLE);
                img_02.setVisibility(View.VISIBLE);
                tv_02.setVisibility(View.VISIBLE);
                rl_03.setVisibility(View.VISIBLE);
                img_03.setVisibility(View.VISIBLE);
                tv_03.setVisibility(View.VISIBLE);
                falg_01 = true;
                falg_02 = true;
                falg_03 = true;
                ImageUtil.setPic(img_03, newImgPath);
            }
            // 上传图片
            try {
                // The upload runs after the preview is shown; its callbacks replace this local
                // state with the server's.
                updatePhoto();
            } catch (Exception e) {
                e.printStackTrace();
            }
            imgCount++;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs during static initialization to derive newImgPath; it depends only on what
     * ImageUtil.splitPath returns.
     */
    private static String getNewPath(String path) {
        String twoParts[] = ImageUtil.splitPath(path);
        String newPath = twoParts[0] + "_c." + twoParts[1];
        return newPath;
    }

    private void setPicToView(Bitmap mBitmap, String path) {
        // Returns without writing when external storage is not mounted, so imgPath is left as it
        // was.
        String sdStatus = Environment.getExternalStorageState();
        // 如果SD卡不存在或无法使用，则无法保存图片
        if (!sdStatus.equals(Environment.MEDIA_MOUNTED)) { return; }
        FileOutputStream b = null;
        // 压缩bitmap并写入文件

        String fileName = path;

        try {
            b = new FileOutputStream(fileName);
            // JPEG at quality 70. The finally block flushes and closes the stream even when
            // compressing fails.
            mBitmap.compress(Bitmap.CompressFormat.JPEG, 70, b);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } finally {
            try {
                if (b != null) {
                    b.flush();
                    b.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 删除图片
     */
    private void delImg() {
        // Confirmation for deleting a photo; num was set by the badge tap before this call, so
        // deletePhoto targets that slot.
        View view = View.inflate(this, R.layout.dialog_del, null);
        TextView view1 = (TextView) view.findViewById(R.id.tv_title);
        Button tv_left = (Button) view.findViewById(R.id.tv_left);
        Button tv_right = (Button) view.findViewById(R.id.tv_right);
        final Dialog dialog = new Dialog(this, R.style.friend_dialog);
        dialog.setContentView(view);
        dialog.show();

        tv_left.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View paramView) {
                dialog.cancel();
            }
        });
        tv_right.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                deletePhoto();
                dialog.cancel();
            }
        });
    }

    /**
     * 加载审批人数据
     */
    private void load() {
        // GET request for the approvers of type "4", using the stored user and company ids.
        AsyncHttpClient client = new AsyncHttpClient();
        RequestParams params = new RequestParams();
        String url = "http://app.crm-service.example/apis/examine/examine-users";
        params.put("user_id", SharedPrefUtil.getUserID());
        params.put("company_id", SharedPrefUtil.getCompID());
        params.put("type", "4");

        final ProgressDialog dlg = ProgressDialog.show(this, "", "请稍等");
        client.get(url, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
                dlg.dismiss();
                try {

                    JSONObject obj = new JSONObject(new String(arg2));
                    if (JsonUtil.isSuccess(obj)) {
                        // The names are joined in list order, so approvers "A" and "B" show as
                        // "A,B". An empty list leaves tv_approval unchanged.
                        mList = JSON.parseArray(obj.getString("result"), ApprovalPerBean.class);
                        if (mList.size() != 0) {
                            appraval_per = mList.get(0).getName();
                            for (int i = 1; i < mList.size(); i++) {
                                appraval_per = appraval_per + "," + mList.get(i).getName();
                            }
                            tv_approval.setText(appraval_per);
                        }
                    } else {
                        JsonUtil.toastWrongMsg(EditContaractActivity.this, obj);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int arg0, Header[] arg1, byte[] arg2, Throwable arg3) {
                dlg.dismiss();
                JSONObject obj;
                try {
                    obj = new JSONObject(new String(arg2));
                    // Shows the server's "message" when the error body is JSON; otherwise the
                    // exception is only printed.
                    String msg = obj.getString("message");
                    toast(msg);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

}
