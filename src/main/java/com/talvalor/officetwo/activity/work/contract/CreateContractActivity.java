/*
 * Creates a new contract from one form screen and uploads it. On start it fetches the approver
 * list, shows the names joined by commas, and creates the image folder after deleting any photo
 * files a previous screen left behind. The user fills the fields through pickers, date dialogs and
 * up to three camera photos. Picked screens report back through onActivityResult, which stores ids
 * in fields such as customerID, b_id and contract_product_id. Photos fill slots in order using
 * imgCount, the falg flags and the files in imgPath/newImgPath, and deleting a slot shifts the
 * later photos down so the filled slots stay contiguous. Submitting runs checkParam, then LoadData
 * posts every field and existing photo as one multipart request.
 */
package com.talvalor.officetwo.activity.work.contract;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.InputType;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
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
import com.talvalor.officetwo.R;
import com.talvalor.officetwo.activity.work.business_opportunity.SelectCustomerActivity;
import com.talvalor.officetwo.application.BaseActivity;
import com.talvalor.officetwo.beans.ApprovalPerBean;
import com.talvalor.officetwo.beans.ContractcontacBean;
import com.talvalor.officetwo.util.ActivityUtil;
import com.talvalor.officetwo.util.DateUtil;
import com.talvalor.officetwo.util.ImageUtil;
import com.talvalor.officetwo.util.JsonUtil;
import com.talvalor.officetwo.util.MathUtil;
import com.talvalor.officetwo.util.SharedPrefUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 *
 * 1. 新建合同
 */
public class CreateContractActivity extends BaseActivity implements OnClickListener{

    /**
     * Root of external storage, read once when the class loads. Every image path below is built
     * from it.
     */
    public static final String PATH_SDCARD = Environment
            .getExternalStorageDirectory().getPath();

    /**
     * Folder for the camera capture and the three photo slots. initData creates it before any
     * photo is taken.
     */
    public static final String PATH_IMAGE = PATH_SDCARD
            + "/269office/Img";

    static int IO_BUFFER_SIZE = 1024;

    private TextView tv_title , tv_right_txt,tv_status,tv_customer,tv_qy_date,tv_dq_date,tv_sx_date;
    private TextView tv_losex_date ,warning,et_a_leader,et_b_leader,tv_approval,tv_order_product;
    private EditText et_contract_amount , et_comment ;
    private TextView et_contract_num;
    private EditText et_order_num ,et_getthing_per,et_getthing_address,et_phone,et_wuliu;
    private LinearLayout ly_goback,ly_order,ly_order_num , ly_getthing_address,ly_wuliu,ly_monile,ly_getthing_per;
    private RelativeLayout rl_01 ,rl_02 , rl_03;
    private ImageView img_01,img_02,img_03;
    private TextView tv_01 , tv_02, tv_03;
    /**
     * One Calendar shared by all four date pickers. Each callback sets year, month and day before
     * formatting, so a value left by one picker does not reach another.
     */
    protected Calendar mDate = Calendar.getInstance();
    /**
     * Each date callback overwrites this with its picked date, converted by DateUtil.DateToLong,
     * so it holds whichever date was chosen last.
     */
    String dateStr = "" ;
    String dateEnd = "" ;
    /**
     * Captured when the activity is constructed. A date picker opens on this day when its field is
     * still empty.
     */
    Calendar today = Calendar.getInstance();
    /**
     * customerID comes from the customer picker (request 200) and is sent as custorm_id. amount is
     * the item count returned by the product picker (request 1000), used only for the label.
     */
    String customerID = "" ,   amount="";
    ArrayList<String> order_ids = new ArrayList<String>();
    /**
     * Approver names from load(), joined with commas, e.g. names A, B, C become "A,B,C".
     */
    String appraval_per = "";
    /**
     * The camera writes its full-size shot here because addImg passes this file as EXTRA_OUTPUT.
     * Request 3000 reads it back.
     */
    private String tempPath =  PATH_IMAGE + "/sign.jpg";

    //响应点击第几个img
    private boolean falg_01 = false , falg_02 = false , falg_03 = false;


    //照片预览
    private  static String[] imgPath ={PATH_IMAGE+"/tempimg_1.jpg" ,PATH_IMAGE+"/tempimg_2.jpg" , PATH_IMAGE+"/tempimg_3.jpg"};
    /**
     * Processed copies of the slot images, built by getNewPath. If splitPath splits
     * ".../tempimg_1.jpg" at the extension, the result is ".../tempimg_1_c.jpg". Static
     * initializers run in source order, so imgPath must stay declared above this array.
     */
    private static  String[] newImgPath ={getNewPath(imgPath[0]) ,getNewPath(imgPath[1]) , getNewPath(imgPath[2])} ;
    /**
     * Number of filled photo slots, from 0 to 3. cropPhoto fills slot imgCount and then increments
     * it; each del case decrements it after shifting later photos down.
     */
    private int imgCount = 0 ;

    // 状态（1：未开票；2：已开票；3：已回款；4：作废；）
    String tv_statu  ;

    List<ContractcontacBean> list = new ArrayList<ContractcontacBean>();
    /**
     * Approvers parsed by load(). Submit is refused while this is empty, so a failed or empty load
     * blocks saving.
     */
    List<ApprovalPerBean> mList = new ArrayList<ApprovalPerBean>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Order matters here. screenWidth is needed later by addImg. initData clears stale slot
        // files so imgCount 0 matches the disk. The response handler of load() is delivered
        // through the main thread's queue, so it runs after initView has bound tv_approval and
        // warning.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_contract);
        screenWidth = MathUtil.getPhonePX(CreateContractActivity.this);
        load();
        initData();
        initView();
    }

    /**
     * Asks the server for the users who may approve, passing the current user, company and type
     * "4" as query parameters. A progress dialog blocks the screen until either callback dismisses
     * it.
     */
    private void load() {
        AsyncHttpClient mClient = new AsyncHttpClient();
        RequestParams params = new RequestParams();
        String url = "http://api.contractdesk.example/apis/examine/examine-users";
        params.put("user_id", SharedPrefUtil.getUserID());
        params.put("company_id", SharedPrefUtil.getCompID());
        params.put("type","4");
        final ProgressDialog dlg = ProgressDialog.show(CreateContractActivity.this, "", "请稍等");
        mClient.get(url, params,new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                dlg.dismiss();
                try {
                    // The body is parsed as JSON and JsonUtil.isSuccess decides between the result
                    // branch and the error toast. Any parse error is only logged, and the approver
                    // list keeps its previous contents.
                    JSONObject json = new JSONObject(new String(responseBody));
                    if(JsonUtil.isSuccess(json)){
                        // The "result" array is mapped to ApprovalPerBean objects with fastjson,
                        // replacing the empty list created with the field.
                        mList = JSON.parseArray(json.getString("result"), ApprovalPerBean.class);
                        // With at least one approver the names are joined and the warning is
                        // hidden. With none the warning is shown and submit later refuses with a
                        // toast.
                        if(mList.size() != 0){
                        appraval_per = mList.get(0).getName();
                        for(int i = 1 ; i < mList.size() ; i++){
                            appraval_per += ","+mList.get(i).getName();
                        }
                        tv_approval.setText(appraval_per);
                        warning.setVisibility(View.GONE);
                        }else{
                            warning.setVisibility(View.VISIBLE);
                        }
                    }
                    else{
                        JsonUtil.toastWrongMsg(CreateContractActivity.this, json);
                    }
                }catch (Exception e) {
                    e.printStackTrace();
                }
            }
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                dlg.dismiss();
                try {
                    // On failure the body is read as JSON for a "message" to toast. If there is no
                    // body or no such key, the exception is caught and only logged.
                    JSONObject obj = new JSONObject(new String(responseBody));
                    String msg = obj.getString("message");
                    toast(msg);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Binds every view, sets up the title bar with back and done actions, fills in a generated
     * contract number, and wires click listeners. Most listeners go to this activity's onClick.
     */
    private void initView() {
        tv_title = (TextView) findViewById(R.id.titlebar_title);
        tv_title.setText("新建合同");
        ly_goback = (LinearLayout) findViewById(R.id.titlebar_left_ll);
        ly_goback.setVisibility(View.VISIBLE);
        tv_right_txt = (TextView) findViewById(R.id.titlebar_right_Txt);
        tv_right_txt.setVisibility(View.VISIBLE);
        tv_right_txt.setText("完成");

        tv_status = (TextView) findViewById(R.id.tv_status);
        tv_customer = (TextView) findViewById(R.id.tv_customer);
        warning = (TextView) findViewById(R.id.warning);
        tv_qy_date = (TextView) findViewById(R.id.tv_qy_date);
        tv_dq_date = (TextView) findViewById(R.id.tv_dq_date);
        tv_sx_date = (TextView) findViewById(R.id.tv_sx_date);
        tv_losex_date = (TextView) findViewById(R.id.tv_losex_date);
        tv_order_product = (TextView) findViewById(R.id.tv_buy_thing);
        tv_approval = (TextView) findViewById(R.id.tv_approval);
        et_contract_num = (TextView) findViewById(R.id.et_contract_num);
        et_a_leader = (TextView) findViewById(R.id.et_a_leader);
        et_b_leader = (TextView) findViewById(R.id.et_b_leader);
        et_contract_amount = (EditText) findViewById(R.id.et_contract_amount);
        // TYPE_CLASS_NUMBER gives a digit-only keyboard with no decimal point or sign, so the
        // amount is entered as a whole number.
        et_contract_amount.setInputType(InputType.TYPE_CLASS_NUMBER);
        et_comment = (EditText) findViewById(R.id.et_dec_content);
        ly_order = (LinearLayout) findViewById(R.id.ly_order);

        ly_order_num = (LinearLayout) findViewById(R.id.ly_order_num);
        ly_getthing_address = (LinearLayout) findViewById(R.id.ly_get_thing_address);
        ly_getthing_per = (LinearLayout) findViewById(R.id.ly_get_thing_person);
        ly_monile = (LinearLayout) findViewById(R.id.ly_phone);
        ly_wuliu = (LinearLayout) findViewById(R.id.ly_wuliu);

        et_order_num = (EditText) findViewById(R.id.tv_order_num);
        et_getthing_address = (EditText) findViewById(R.id.et_get_thing_address);
        et_getthing_per = (EditText) findViewById(R.id.et_get_thing_person);
        et_phone = (EditText) findViewById(R.id.et_mobile);
        et_wuliu = (EditText) findViewById(R.id.et_wuliu);

        // Must run after et_contract_num is bound, since it writes the generated number straight
        // into that view.
        contractNum();

        /**
         * 图片详情
         */
        rl_01 = (RelativeLayout) findViewById(R.id.rl_01);
        rl_02 = (RelativeLayout) findViewById(R.id.rl_02);
        rl_03 = (RelativeLayout) findViewById(R.id.rl_03);
        img_01  = (ImageView) findViewById(R.id.img_01);
        img_02 = (ImageView) findViewById(R.id.img_02);
        img_03  = (ImageView) findViewById(R.id.img_03);
        tv_01  = (TextView) findViewById(R.id.tv_01);
        tv_02  = (TextView) findViewById(R.id.tv_02);
        tv_03  = (TextView) findViewById(R.id.tv_03);
        // Each slot's delete label opens a confirmation dialog; its slot number 1 to 3 is what del
        // later switches on.
        tv_01.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                delImg(1);
            }
        });

        tv_02.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                delImg(2);
            }
        });

        tv_03.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                delImg(3);
            }
        });

        tv_customer.setOnClickListener(this);
        tv_status.setOnClickListener(this);
        tv_qy_date.setOnClickListener(this);
        tv_dq_date.setOnClickListener(this);
        tv_sx_date.setOnClickListener(this);
        tv_losex_date.setOnClickListener(this);
        tv_order_product.setOnClickListener(this);
        ly_order.setOnClickListener(this);
        ly_goback.setOnClickListener(this);
        tv_right_txt.setOnClickListener(this);
        et_b_leader.setOnClickListener(this);
        et_a_leader.setOnClickListener(this);
        // Watches the amount so that a lone "0" is replaced, as described at mTextwatcher.
        et_contract_amount.addTextChangedListener(mTextwatcher);

    }

    /**
     * Checks the required fields in a fixed order and toasts only the first one that is empty. It
     * returns true only when status, customer, own representative, signing date, amount, end date
     * and effective date are all present. The counterpart representative, the other date and the
     * description are optional here.
     */
    private boolean checkParam() {

        if(TextUtils.isEmpty(tv_status.getText().toString().trim())){
            toast("状态不能为空");
        }
        else if(TextUtils.isEmpty(tv_customer.getText().toString().trim())){
            toast("请选择客户");
        }else if(TextUtils.isEmpty(et_b_leader.getText().toString().trim())){
            toast("请选择己方代表");
        }else if(TextUtils.isEmpty(tv_qy_date.getText().toString().trim())){
            toast("请选择签约日期");
        }else if(TextUtils.isEmpty(et_contract_amount.getText().toString().trim())){
            toast("请输入合同金额");
        }else if(TextUtils.isEmpty(tv_dq_date.getText().toString().trim())){
            toast("请选择到期日期");
        }else if(TextUtils.isEmpty(tv_sx_date.getText().toString().trim())){
            toast("请选择生效日期");
        }else{
            return  true ;
        }
        return false ;
    }

    /**
     * Central click handler. A fresh Intent is made per click and is filled only by the cases that
     * start another screen.
     */
    @Override
    public void onClick(View arg0) {

        Intent intent = new Intent();
        switch (arg0.getId()) {

            // Opens the customer picker with request code 200, which onActivityResult uses to
            // store customerID and the customer's name.
            case R.id.tv_customer:
                intent.setClass(CreateContractActivity.this, SelectCustomerActivity.class);
                startActivityForResult(intent, 200);
                //清空对方代表
                et_a_leader.setText(" ");

                break;

            // Slot frames start a capture only while their flag is false, so tapping a slot that
            // already holds a photo does nothing.
            case R.id.rl_01:

                if (!falg_01) {
                    addImg(1);
                }
                break;
            case R.id.tv_01:
                delImg(1);
                break;

            case R.id.rl_02:

                if (!falg_02) {
                    addImg(2);
                }
                break;

            case R.id.tv_02:
                delImg(2);
                break;

            case R.id.rl_03:

                if (!falg_03) {
                    addImg(3);
                }
                break;

            case R.id.tv_03:
                delImg(3);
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

            // Opens the product picker with flag "1" and the product ids chosen so far, so an
            // earlier selection can be passed back in. Request 1000 returns the new count and ids.
            case R.id.tv_buy_thing:
                intent.putExtra("flag", "1");
                intent.putExtra("product_ids" , contract_product_id);
                intent.setClass(CreateContractActivity.this, OrderProductActivity.class);
                startActivityForResult(intent, 1000);
                break;

            case R.id.titlebar_left_ll:
                dialog();
                break;
            // Submit. Validation must pass first, then at least one approver must be loaded.
            // Exceptions thrown while building the upload are caught and logged, leaving the
            // screen open.
            case R.id.titlebar_right_Txt:
                try {
                    if(checkParam()){
                            if(mList.size() == 0){
                                toast("请管理员设置审批权限");
                            }else{
                                LoadData();
                            }
                    }
                    } catch (Exception e) {
                    e.printStackTrace();
                }
                break;


            // Choosing the counterpart representative needs a customer, checked through the
            // customer label text. The customer id goes along as custorm_id, and the result
            // returns under request 1002.
            case R.id.et_a_leader:
                intent.putExtra("custorm_id", customerID);
                intent.putExtra("flag", "1");
                if(!"".equals(tv_customer.getText().toString().trim())){
                    intent.setClass(CreateContractActivity.this, CustomerCantactsActivity.class);
                    startActivityForResult(intent,1002);
                }else {
                    toast("请选择客户");
                }

                break;
            // The own-side representative uses the same customer check. Request 1001 returns an id
            // kept in b_id and sent as own_id.
            case R.id.et_b_leader:
                intent.putExtra("custorm_id", customerID);
                intent.putExtra("flag", "3");
                if(!"".equals(tv_customer.getText().toString().trim())){
                    intent.setClass(CreateContractActivity.this, ContractFzrListActivity.class);
                    startActivityForResult(intent,1001);
                }else {
                    toast("请选择客户");
                }

                break;
            // Orders cannot be opened from this screen, so the row only shows a toast.
            case R.id.ly_order:
                toast("您的合同还未通过审批!");
                break;
            default:
                break;

        }

    }

    /**
     * 动态生成编号
     */
    private void contractNum() {

        // Builds "HT" + year + month + day + hour + minute + second + three digits from
        // MathUtil.getThreeNum. Calendar.MONTH is zero-based and no field is padded, so month
        // field 2, day 4, 9:05:07 gives "HT" + year + "24957" + three digits, and the length
        // varies with the time.
        Calendar c = Calendar.getInstance();
        int year = c.get(Calendar.YEAR);
        int  month = c.get(Calendar.MONTH);
        int day = c.get(Calendar.DAY_OF_MONTH);
        int hour = c.get(Calendar.HOUR_OF_DAY);
        int minute = c.get(Calendar.MINUTE);
        int second = c.get(Calendar.SECOND);
        String contractnum = "HT"+String.valueOf(year)+String.valueOf(month)+String.valueOf(day)+
                             String.valueOf(hour)+String.valueOf(minute)+String.valueOf(second)+MathUtil.getThreeNum();
        et_contract_num.setText(contractnum);
    }


    /**
     * 动态生成编号
     */
    private void orderNum() {

        // Same scheme as contractNum with the prefix "DD", written into the order-number field.
        Calendar c = Calendar.getInstance();
        int year = c.get(Calendar.YEAR);
        int  month = c.get(Calendar.MONTH);
        int day = c.get(Calendar.DAY_OF_MONTH);
        int hour = c.get(Calendar.HOUR_OF_DAY);
        int minute = c.get(Calendar.MINUTE);
        int second = c.get(Calendar.SECOND);
        String contractnum = "DD"+String.valueOf(year)+String.valueOf(month)+String.valueOf(day)+
                String.valueOf(hour)+String.valueOf(minute)+String.valueOf(second)+MathUtil.getThreeNum();
        et_order_num.setText(contractnum);
    }


    /**
     * 合同状态
     */
    private void dialogtatus() {
        // Reuses a six-row selection layout and hides the last two rows, leaving the four contract
        // statuses. Each row stores its status code and shows its label in a matching colour.
        View view = View.inflate(CreateContractActivity.this, R.layout.dialog_select_edu, null);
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

        final Dialog dialog = new Dialog(CreateContractActivity.this, R.style.friend_dialog);
        dialog.setContentView(view);
        dialog.show();

        tv_01.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {

                // tv_statu is the code sent as "status", while the label only shows the choice.
                // The local tv_01 to tv_04 here hide the slot-label fields of the same names.
                tv_statu = "1";
                tv_status.setText(tv_01.getText().toString().trim());
                tv_status.setTextColor(getResources().getColor(R.color.tv_color_red));
                dialog.cancel();
            }
        });

        tv_02.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {

                tv_statu = "2";
                tv_status.setText(tv_02.getText().toString().trim());
                tv_status.setTextColor(getResources().getColor(R.color.tv_color_red));
                dialog.cancel();
            }
        });

        tv_03.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {

                tv_statu = "3";
                tv_status.setText(tv_03.getText().toString().trim());
                tv_status.setTextColor(getResources().getColor(R.color.tv_color_green));
                dialog.cancel();
            }
        });

        tv_04.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {

                tv_statu = "4";
                tv_status.setText(tv_04.getText().toString().trim());
                tv_status.setTextColor(getResources().getColor(R.color.tv_color_03));
                dialog.cancel();
            }
        });
    }

    /**
     * 选择结果及拍照返回
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Acts only on RESULT_OK, so a cancelled picker or camera leaves every field unchanged.
        // The request codes match those used in onClick and addImg.
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 200:
                    if (data != null) {
                        // The customer picker returns the id under "key" and the display name
                        // under "val".
                        customerID = data.getExtras().getString("key");
                        tv_customer.setText(data.getExtras().getString("val"));
                    }
                    break;

                case 1000:
                    if (null != data) {
                        // The product picker returns a count and an id string. The id is kept for
                        // the upload and for reopening the picker, and the label reads "共计N件" with
                        // N as the count.
                        amount = data.getExtras().getString("amount");
                        contract_product_id = data.getExtras().getString("id");
                        tv_order_product.setText("共计"+amount+"件");
                    }
                    break;

                case 1001:
                    if (null != data) {
                        // Keeps the own representative's id in b_id for own_id, and the name in
                        // b_chairs for display.
                        b_chairs = data.getExtras().getString("val");
                        b_id = data.getExtras().getString("key");
                        et_b_leader.setText(b_chairs);
                    }
                    break;

                case 1002:
                    if (null != data) {
                        // Only the name is shown. LoadData sends that text as custorm_name.
                        String cus_name = data.getExtras().getString("name");
                        String cus_id = data.getExtras().getString("id");
                        et_a_leader.setText(cus_name);
                    }
                    break;


                case 3000:

                    // The photo is read from tempPath because the camera was told to write there.
                    // The returned Intent is not used. cropPhoto then stores the image into the
                    // next free slot.
                    File temp = new File(tempPath);
                    cropPhoto(Uri.fromFile(temp));

                    break;
            }
        }
    }

    /* 时间选择控件 */


    private void showQyDate() {

        // Opens the picker on the date already in the field, or on today when it is empty. Text
        // longer than four characters is taken as "yyyy-MM-dd". The month part is one-based, so
        // "07" becomes 6 for the zero-based picker, and a zero in any part falls back to today's
        // value.
        String exsits_time = tv_qy_date.getText().toString().trim();

        int year = 0;
        int month = 0;
        int day = 0;

        if (exsits_time.length() > 4) {
            year = Integer.parseInt(exsits_time.split("-")[0]);
            month = Integer.parseInt(exsits_time.split("-")[1]);
            day = Integer.parseInt(exsits_time.split("-")[2]);
        }

        DatePickerDialog dlg = new DatePickerDialog(CreateContractActivity.this,
                new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear,
                                          int dayOfMonth) {
                        // The picker's month is already zero-based and goes straight into
                        // Calendar.MONTH. Formatting with Locale.US keeps ASCII digits, so
                        // reopening the picker can parse the text back.
                        mDate.set(Calendar.YEAR, year);
                        mDate.set(Calendar.MONTH, monthOfYear);
                        mDate.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd",
                                Locale.US);
                        String date = sdf.format(mDate.getTime());
                        dateStr = DateUtil.DateToLong(date, "yyyy-MM-dd");
                        tv_qy_date.setText(date);
                    }
                }, year == 0 ? today.get(Calendar.YEAR) : year, month == 0 ? today
                .get(Calendar.MONTH) : month - 1,
                day == 0 ? today.get(Calendar.DAY_OF_MONTH) : day);
        dlg.show();
    }

    /*
     * 到期时间选择
     */
    private void showDqDate() {

        // End-date picker; same prefill and formatting as showQyDate. Its text is sent as
        // end_date.
        String exsits_time = tv_dq_date.getText().toString().trim();

        int year = 0;
        int month = 0;
        int day = 0;

        if (exsits_time.length() > 4) {
            year = Integer.parseInt(exsits_time.split("-")[0]);
            month = Integer.parseInt(exsits_time.split("-")[1]);
            day = Integer.parseInt(exsits_time.split("-")[2]);
        }

        DatePickerDialog dlg = new DatePickerDialog(CreateContractActivity.this,
                new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear,
                                          int dayOfMonth) {
                        mDate.set(Calendar.YEAR, year);
                        mDate.set(Calendar.MONTH, monthOfYear);
                        mDate.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd",
                                Locale.US);
                        String date = sdf.format(mDate.getTime());
                        dateStr = DateUtil.DateToLong(date, "yyyy-MM-dd");
                        tv_dq_date.setText(date);
                    }
                }, year == 0 ? today.get(Calendar.YEAR) : year, month == 0 ? today
                .get(Calendar.MONTH) : month - 1,
                day == 0 ? today.get(Calendar.DAY_OF_MONTH) : day);
        dlg.show();
    }

    /**
     * Effective-date picker; same prefill and formatting as showQyDate. Its text is sent as
     * start_date.
     */
    private void showSxDate() {

        String exsits_time = tv_sx_date.getText().toString().trim();

        int year = 0;
        int month = 0;
        int day = 0;

        if (exsits_time.length() > 4) {
            year = Integer.parseInt(exsits_time.split("-")[0]);
            month = Integer.parseInt(exsits_time.split("-")[1]);
            day = Integer.parseInt(exsits_time.split("-")[2]);
        }

        DatePickerDialog dlg = new DatePickerDialog(CreateContractActivity.this,
                new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear,
                                          int dayOfMonth) {
                        mDate.set(Calendar.YEAR, year);
                        mDate.set(Calendar.MONTH, monthOfYear);
                        mDate.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd",
                                Locale.US);
                        String date = sdf.format(mDate.getTime());
                        dateStr = DateUtil.DateToLong(date, "yyyy-MM-dd");
                        tv_sx_date.setText(date);

                    }
                }, year == 0 ? today.get(Calendar.YEAR) : year, month == 0 ? today
                .get(Calendar.MONTH) : month - 1,
                day == 0 ? today.get(Calendar.DAY_OF_MONTH) : day);
        dlg.show();
    }

    /**
     * Picker for the optional date sent as bill_time, with the same prefill and formatting as
     * showQyDate.
     */
    private void showLoseDate() {

        String exsits_time = tv_losex_date.getText().toString().trim();

        int year = 0;
        int month = 0;
        int day = 0;

        if (exsits_time.length() > 4) {
            year = Integer.parseInt(exsits_time.split("-")[0]);
            month = Integer.parseInt(exsits_time.split("-")[1]);
            day = Integer.parseInt(exsits_time.split("-")[2]);
        }

        DatePickerDialog dlg = new DatePickerDialog(CreateContractActivity.this,
                new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear,
                                          int dayOfMonth) {
                        mDate.set(Calendar.YEAR, year);
                        mDate.set(Calendar.MONTH, monthOfYear);
                        mDate.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd",
                                Locale.US);
                        String date = sdf.format(mDate.getTime());
                        dateStr = DateUtil.DateToLong(date, "yyyy-MM-dd");
                        tv_losex_date.setText(date);
                    }
                }, year == 0 ? today.get(Calendar.YEAR) : year, month == 0 ? today
                .get(Calendar.MONTH) : month - 1,
                day == 0 ? today.get(Calendar.DAY_OF_MONTH) : day);
        dlg.show();
    }

    /**
     * Confirms leaving the form. The right button finishes the activity without saving, and the
     * left one only closes the dialog.
     */
    private void dialog() {
        View view = View.inflate(this, R.layout.dialog_del, null);
        TextView tv_title = (TextView) view.findViewById(R.id.tv_title);
        Button tv_left = (Button) view.findViewById(R.id.tv_left);
        Button tv_right = (Button) view.findViewById(R.id.tv_right);
        tv_title.setText("确定退出编辑吗");
        final Dialog dialog = new Dialog(CreateContractActivity.this,
                R.style.friend_dialog);
        dialog.setContentView(view);
        dialog.show();
        // 取消退出
        tv_left.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                dialog.cancel();
            }
        });
        tv_right.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                //退出
                finish();
                dialog.cancel();
            }
        });

    }


    //照片预览
    private void initData() {
        //文件是否存在
        File file = new File(CreateContractActivity.PATH_IMAGE);
        // Creates the image folder on first use so that the camera output and the slot files have
        // a place to go.
        if (!file.exists()) {
            try {
                //按照指定的路径创建文件夹
                file.mkdirs();
            } catch (Exception e) {
            }

        }

        // 删除文件
        for (int i = 0; i < newImgPath.length; i++) {
            // Deletes both the raw and processed files of every slot, so the existence tests in
            // del and LoadData start from nothing, matching imgCount 0.
            File img_01 = new File(newImgPath[i]);
            File img_02 = new File(imgPath[i]);
            if (img_01.exists()) {
                img_01.delete();
            }
            if (img_02.exists()) {
                img_02.delete();
            }
        }

    }
    /**
     * 添加照片
     */

    int screenWidth;
    /**
     * Layout params of the take-photo button, reused so its width can be set to the screen width.
     */
    ViewGroup.LayoutParams para;

    /**
     * Shows the photo sheet. Its photo button starts the camera with EXTRA_OUTPUT set to tempPath
     * under request 3000. The slot that gets filled is chosen by imgCount in cropPhoto, not by
     * pos.
     */
    private void addImg(final int pos) {
        View view = View.inflate(CreateContractActivity.this, R.layout.dialog_select_photo02,
                null);
        TextView photoTxt = (TextView) view.findViewById(R.id.tv_photo);
        TextView cancelTxt = (TextView) view.findViewById(R.id.tv_cancel);
        View v = view.findViewById(R.id.select_Gender_V);
        // 点击空白处时，隐藏掉pop窗口

        //拍照上传宽度
        para = photoTxt.getLayoutParams();
        para.width = screenWidth;

        photoTxt.setLayoutParams(para);


        final Dialog dialog = new Dialog(CreateContractActivity.this,
                R.style.friend_dialog);
        dialog.setContentView(view);

        dialog.show();

        photoTxt.setVisibility(View.VISIBLE);
        photoTxt.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                File dst = new File(tempPath);

                Uri dstUri = Uri.fromFile(dst);
                Intent intentCamera = new Intent();

                intentCamera.putExtra(MediaStore.EXTRA_OUTPUT,
                        dstUri);
                intentCamera
                        .setAction(MediaStore.ACTION_IMAGE_CAPTURE);
                startActivityForResult(intentCamera, 3000);
                dialog.cancel();


            }
        });
        cancelTxt.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                dialog.cancel();
            }
        });
        // Tapping the empty area of the sheet closes it, like the cancel button.
        v.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                dialog.cancel();
            }
        });

    }

    //保存拍摄的照片并显示
    @SuppressWarnings("null")
    public void cropPhoto(Uri uri) {

        // Loads the captured image from its file Uri and stores it in slot imgCount. If loading or
        // saving throws, the exception is logged and imgCount is not advanced.
        try {
            Bitmap head = MediaStore.Images.Media.getBitmap(getContentResolver(),
                    uri);

            switch (imgCount) {
                case 0:
                    // Writes the shot as JPEG to the slot's raw path, then hands that path to
                    // ImageUtil.compressAndAddWatermark. The preview and the upload both read
                    // newImgPath, the "_c" file tied to this slot.
                    if (!"".equals(imgPath[0])) {
                        setPicToView(head, imgPath[0]);
                        ImageUtil.compressAndAddWatermark(imgPath[0]);

                    }
                    // Reveals the next slot's frame and this slot's delete label. The flag marks
                    // the slot as filled so further taps on it are ignored.
                    rl_02.setVisibility(View.VISIBLE);
                    tv_01.setVisibility(View.VISIBLE);
                    falg_01 = true;
                    ImageUtil.setPic(img_01, newImgPath[0]);

                    break;

                case 1:
                    if (!"".equals(imgPath[1])) {
                        setPicToView(head, imgPath[1]);
                        ImageUtil.compressAndAddWatermark(imgPath[1]);
                    }
                    rl_03.setVisibility(View.VISIBLE);
                    tv_02.setVisibility(View.VISIBLE);
                    falg_02 = true;
                    ImageUtil.setPic(img_02, newImgPath[1]);

                    break;
                case 2:
                    if (!"".equals(imgPath[2])) {
                        setPicToView(head, imgPath[2]);
                        ImageUtil.compressAndAddWatermark(imgPath[2]);
                    }
                    // The third slot has no following frame to reveal.
                    tv_03.setVisibility(View.VISIBLE);
                    falg_03 = true;
                    ImageUtil.setPic(img_03, newImgPath[2]);

                    break;

                default:
                    break;
            }
            imgCount++;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Inserts "_c" before the extension returned by ImageUtil.splitPath. It is static because the
     * newImgPath initializer calls it.
     */
    private static String getNewPath(String path) {
        String[] twoParts = ImageUtil.splitPath(path);
        String newPath = twoParts[0] + "_c." + twoParts[1];
        return newPath;
    }

    /**
     * 保存方法
     */
    private void setPicToView(Bitmap mBitmap, String path) {
        // Returns without writing when external storage is not mounted. Otherwise the bitmap is
        // written as JPEG at quality 70, and the stream is flushed and closed in finally.
        String sdStatus = Environment.getExternalStorageState();

        if (!sdStatus.equals(Environment.MEDIA_MOUNTED)) {
            return;
        }
        String fileName = "";

        fileName = path;
        FileOutputStream b = null;
        try {
            b = new FileOutputStream(fileName);

            mBitmap.compress(Bitmap.CompressFormat.JPEG, 70, b);// 把数据写入文件
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } finally {
            try {
                b.flush();
                b.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Confirms a delete. Only the right button calls del with the slot number, and both buttons
     * close the dialog.
     */
    private void delImg(final int position) {
        View view = View.inflate(CreateContractActivity.this, R.layout.dialog_del, null);
        TextView view1 = (TextView) view.findViewById(R.id.tv_title);
        Button tv_left = (Button) view.findViewById(R.id.tv_left);
        Button tv_right = (Button) view.findViewById(R.id.tv_right);

        final Dialog dialog = new Dialog(CreateContractActivity.this,
                R.style.friend_dialog);
        dialog.setContentView(view);
        dialog.show();

        tv_left.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                dialog.cancel();
            }
        });

        tv_right.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {

                del(position);
                dialog.cancel();


            }
        });

    }

    /**
     * 删除
     *
     * @param position
     */
    private void del(int position) {

        // Removes one photo and moves later ones down so filled slots stay contiguous from slot 1.
        // For example, with photos A, B, C, deleting slot 1 copies B into slot 1 and C into slot
        // 2, deletes slot 3's files, resets slot 3 to the add icon, and imgCount goes from 3 to 2.
        switch (position) {
            case 1:

                File img1_1 = new File(newImgPath[0]);
                File img1_2 = new File(newImgPath[1]);
                File img1_3 = new File(newImgPath[2]);

                File tempimg1_1 = new File(imgPath[0]);
                File tempimg1_2 = new File(imgPath[1]);
                File tempimg1_3 = new File(imgPath[2]);

                // The remaining processed images are decoded before any copying, so the previews
                // get the photos that are about to move down.
                Bitmap imgC_2 = BitmapFactory.decodeFile(newImgPath[1], null);
                Bitmap imgC_3 = BitmapFactory.decodeFile(newImgPath[2], null);

                if (img1_2.exists()) {
                    if (img1_3.exists()) {
                        img_01.setImageBitmap(imgC_2);
                        img_02.setImageBitmap(imgC_3);

                        img_03.setImageResource(R.drawable.add_photo);
                        tv_03.setVisibility(View.GONE);
                        falg_03 = false;

                        this.copyFile(newImgPath[1], newImgPath[0]);
                        this.copyFile(imgPath[1], imgPath[0]);

                        this.copyFile(newImgPath[2], newImgPath[1]);
                        this.copyFile(imgPath[2], imgPath[1]);

                        img1_3.delete();
                        tempimg1_3.delete();

                    } else if (!img1_3.exists()) {
                        rl_03.setVisibility(View.GONE);
                        img_02.setImageResource(R.drawable.add_photo);
                        img_01.setImageBitmap(imgC_2);
                        tv_02.setVisibility(View.GONE);
                        falg_02 = false;


                        this.copyFile(newImgPath[1], newImgPath[0]);
                        this.copyFile(imgPath[1], imgPath[0]);
                        img1_2.delete();
                        tempimg1_2.delete();


                    }

                } else if (!img1_2.exists()) {
                    // With only one photo, its files are deleted, the second frame is hidden and
                    // slot 1 goes back to the add icon.
                    rl_02.setVisibility(View.GONE);
                    img_01.setImageResource(R.drawable.add_photo);
                    tv_01.setVisibility(View.GONE);
                    falg_01 = false;
                    img1_1.delete();
                    tempimg1_1.delete();
                }

                // Every slot-1 branch removes exactly one photo, so the count drops by one.
                imgCount--;

                break;
            case 2:
                // Deleting slot 2 moves slot 3 down by renaming rather than copying.
                File img2_2 = new File(newImgPath[1]);
                File img2_3 = new File(newImgPath[2]);
                File tempimg2_2 = new File(imgPath[1]);
                File tempimg2_3 = new File(imgPath[2]);

                Bitmap img = BitmapFactory.decodeFile(newImgPath[2], null);

                if (img2_3.exists()) {

                    img_02.setImageBitmap(img);
                    tv_03.setVisibility(View.GONE);
                    img_03.setImageResource(R.drawable.add_photo);
                    falg_03 = false;

                    img2_2.delete();
                    // Slot 2's file is deleted first, so its name is free when slot 3's file is
                    // renamed onto it.
                    img2_3.renameTo(new File(newImgPath[1]));

                    tempimg2_2.delete();
                    tempimg2_3.renameTo(new File(imgPath[1]));
                } else {

                    img_02.setImageResource(R.drawable.add_photo);
                    tv_02.setVisibility(View.GONE);
                    rl_03.setVisibility(View.GONE);
                    falg_02 = false;


                    img2_2.delete();
                    tempimg2_2.delete();
                }

                imgCount--;
                break;
            case 3:
                // The last slot has nothing after it, so it is only cleared and reset to the add
                // icon.
                File img3_3 = new File(newImgPath[2]);
                File tempimg3_3 = new File(imgPath[2]);

                img_03.setImageResource(R.drawable.add_photo);
                falg_03 = false;
                tv_03.setVisibility(View.GONE);

                img3_3.delete();
                tempimg3_3.delete();

                imgCount--;
                break;

            default:
                break;
        }
    }

    /**
     * 复制文件
     */
    public void copyFile(String oldPath, String newPath) {

        // Copies a file through a fixed-size buffer, overwriting the target and printing a running
        // byte total. Any error is only logged, which can leave the target partly written.
        int bytesum = 0;
        int byteread = 0;
        try {
            InputStream inStream = new FileInputStream(oldPath);
            FileOutputStream fs = new FileOutputStream(newPath);
            byte[] buffer = new byte[1444];
            while ((byteread = inStream.read(buffer)) != -1) {
                bytesum += byteread;
                System.out.println(bytesum);
                fs.write(buffer, 0, byteread);
            }
            inStream.close();
            fs.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Product ids from request 1000, sent back to the product picker and uploaded as
     * contract_product_id.
     */
    String contract_product_id = "";
    private String b_chairs = "", b_id = "";
    /* 上传数据 */
    private void LoadData() throws Exception {

        // Field-to-key mapping: the optional date goes to bill_time, the signing date to due_time,
        // the effective date to start_date and the end date to end_date.
        String bill_time = tv_losex_date.getText().toString().trim();
        String due_time = tv_qy_date.getText().toString().trim();
        String price = et_contract_amount.getText().toString().trim();
        String start_date = tv_sx_date.getText().toString().trim();
        String end_date = tv_dq_date.getText().toString().trim();
        String description = et_comment.getText().toString().trim();
        // The processed "_c" files are what get uploaded, and each is checked for existence below.
        File photo01 = new File(newImgPath[0]);
        File photo02 = new File(newImgPath[1]);
        File photo03 = new File(newImgPath[2]);

        String order_code = et_order_num.getText().toString().trim();
        String phone = et_phone.getText().toString().trim();
        String consignee = et_getthing_per.getText().toString().trim();
        String order_address = et_getthing_address.getText().toString().trim();
        String express = et_wuliu.getText().toString().trim();
        String contract_code = et_contract_num.getText().toString().trim();
        // The counterpart name is sent as typed text; no counterpart id is sent.
        String custorm_name = et_a_leader.getText().toString().trim();

        AsyncHttpClient mClient = new AsyncHttpClient();
        RequestParams params = new RequestParams();
        String url = "http://api.contractdesk.example/apis/crm/contract/add-contract";
        params.put("user_id", SharedPrefUtil.getUserID());
        params.put("company_id", SharedPrefUtil.getCompID());
        params.put("custorm_id", customerID);
        params.put("bill_time", bill_time);
        params.put("due_time", due_time);
        params.put("contract_code", contract_code);
        params.put("price", price);
        params.put("start_date", start_date);
        params.put("end_date", end_date);
        params.put("description", description);
        // checkParam requires the status label, and only dialogtatus fills it, setting tv_statu at
        // the same time, so a code is present here.
        params.put("status", tv_statu);
        params.put("contract_product_id", contract_product_id);
        params.put("custorm_name", custorm_name);
        params.put("own_id", b_id);

        // A slot with no file still sends its key with an empty string, so photo1 to photo3 are
        // always present in the request.
        if(photo01.exists()){
            params.put("photo1", new File(newImgPath[0]));
        }
        else{
            params.put("photo1","");
        }
        if(photo02.exists()){
            params.put("photo2", new File(newImgPath[1]));
        }
        else{
            params.put("photo2","");
        }
        if(photo03.exists()){
            params.put("photo3", new File(newImgPath[2]));
        }
        else{
            params.put("photo3","");
        }

        params.put("order_code", order_code);
        params.put("phone",phone);
        params.put("consignee",consignee);
        params.put("order_address",order_address);
        params.put("express",express);

        final ProgressDialog dlg = ProgressDialog.show(CreateContractActivity.this, "", "请稍等");
        // The File parameters make this a multipart POST. On success the screen closes through
        // ActivityUtil.finish; otherwise the server message is toasted and the form stays filled.
        mClient.post(url, params,new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                dlg.dismiss();
                try {
                    JSONObject json = new JSONObject(new String(responseBody));
                    if(JsonUtil.isSuccess(json)){
                        ActivityUtil.finish(CreateContractActivity.this);
                    }
                    else{
                        JsonUtil.toastWrongMsg(CreateContractActivity.this, json);
                    }
                }catch (Exception e) {
                    e.printStackTrace();
                }
            }
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                dlg.dismiss();
                try {
                    JSONObject obj = new JSONObject(new String(responseBody));
                    String msg = obj.getString("message");
                    toast(msg);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

    }

    /**
     * Keeps a lone "0" out of the amount. onTextChanged keeps the newest text, and
     * afterTextChanged replaces exactly "0" with two spaces, which trim to empty so checkParam
     * asks for an amount again. Text such as "05" is left alone, and the replacement re-enters the
     * watcher without looping because "  " is not "0".
     */
    TextWatcher mTextwatcher = new TextWatcher() {
        private CharSequence temp;
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            temp = s;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            if(temp.length() != 0){
                String text = s.toString();
                if("0".equals(text)){
                    et_contract_amount.setText("  ");
                }
            }
        }
    };
}
