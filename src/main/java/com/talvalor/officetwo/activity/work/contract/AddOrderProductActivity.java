/*
 * Collects one product and an order quantity for a contract. The product comes from
 * ProductMainListActivity02 (request code 500), which also returns its id and stock count; the
 * quantity is typed in a number-only field. On "done" the input is checked and compared with
 * stock, then posted. On success the server's "result" goes back to the caller with result code
 * 1001.
 */
package com.talvalor.officetwo.activity.work.contract;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.talvalor.officetwo.R;
import com.talvalor.officetwo.application.BaseActivity;
import com.talvalor.officetwo.util.JsonUtil;
import com.talvalor.officetwo.util.SharedPrefUtil;

import org.apache.http.Header;
import org.json.JSONObject;

public class AddOrderProductActivity extends BaseActivity implements View.OnClickListener {
    private LinearLayout ly_goback;//return
    private TextView tv_title;//标题
    private TextView tv_right_txt;//保存
    private TextView tv_productName;//产品名称
    private EditText et_product_num;//产品数量
    /**
     * Name, id and stock of the chosen product, all strings from the selector's extras; they stay
     * empty until a product is picked.
     */
    String product_name = "";
    String id = "";
    /**
     * Stock count, compared with the typed quantity before posting.
     */
    String num = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_order);
        initView();

    }

    private void initView() {
        tv_title = (TextView) findViewById(R.id.titlebar_title);
        tv_title.setText("增加订购产品");
        ly_goback = (LinearLayout) findViewById(R.id.titlebar_left_ll);
        ly_goback.setVisibility(View.VISIBLE);
        tv_right_txt = (TextView) findViewById(R.id.titlebar_right_Txt);
        tv_right_txt.setVisibility(View.VISIBLE);
        tv_right_txt.setText("完成");

        tv_productName = (TextView) findViewById(R.id.tv_order_type);
        et_product_num = (EditText) findViewById(R.id.et_num);
        // Allows digits only, but text can still exceed the int range, which the parse below has
        // to handle.
        et_product_num.setInputType(InputType.TYPE_CLASS_NUMBER);

        tv_right_txt.setOnClickListener(this);
        ly_goback.setOnClickListener(this);
        tv_productName.setOnClickListener(this);
    }

    @Override
    public void onClick(View arg0) {
        switch (arg0.getId()) {
            case R.id.titlebar_left_ll:
                dialog();
                break;
            case R.id.titlebar_right_Txt:
                // Quantity is checked before the product, so an empty form reports the missing
                // quantity first.
                if (TextUtils.isEmpty(et_product_num.getText().toString().trim())) {
                    toast("请输入数量");
                } else if (TextUtils.isEmpty(tv_productName.getText().toString().trim())) {
                    toast("请选择产品");
                } else {
                    // Always true here, because the first branch already rejected an empty
                    // quantity.
                    if (!TextUtils.isEmpty(et_product_num.getText().toString().trim())) {
                        String orderNum = et_product_num.getText().toString().trim();
                        int stock = Integer.parseInt(num);
                        int orderNumber;
                        try {
                            // Digits beyond the int range throw here, e.g. "99999999999", which
                            // ends in the same toast as too little stock.
                            orderNumber = Integer.parseInt(orderNum);
                        } catch (NumberFormatException e) {
                            toast("库存数量不足");
                            break;
                        }
                        // A quantity equal to stock passes: with stock 5, an order of 5 is posted
                        // and 6 is refused.
                        if (orderNumber > stock) {
                            toast("库存数量不足");
                            break;
                        }
                    }
                    //提交订购产品
                    load();
                }
                break;
            case R.id.tv_order_type:
                Intent intent = new Intent();
                intent.setClass(this, ProductMainListActivity02.class);
                startActivityForResult(intent, 500);
                break;

            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // No resultCode check: any return from the selector that carries data is taken as a
        // choice.
        switch (requestCode) {
            case 500:
                if (data != null) {
                    product_name = data.getExtras().getString("name");
                    id = data.getExtras().getString("id");
                    id = data.getExtras().getString("id");
                    num = data.getExtras().getString("num");
                    tv_productName.setText(product_name);
                }
                break;
            default:
                break;
        }
    }

    /**
     * 增加订购产品
     */
    private void load() {
        AsyncHttpClient client = new AsyncHttpClient();
        // A 5000 ms timeout; a call that runs out of time ends in onFailure.
        client.setTimeout(5000);
        RequestParams params = new RequestParams();
        String url = "http://api.service.example/apis/crm/contract/add-contract-product";
        params.put("company_id", SharedPrefUtil.getCompID());
        params.put("product_id", id);
        // The trimmed text is sent as typed, not the parsed int.
        params.put("order_number", et_product_num.getText().toString().trim());
        final ProgressDialog dlg = ProgressDialog.show(this, "", "请稍等");
        // POST here, while the announcement calls use GET.
        client.post(url, params, new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int arg0, Header[] arg1, byte[] data) {
                dlg.dismiss();
                try {
                    JSONObject obj = new JSONObject(new String(data));
                    // A non-success reply only dismisses the dialog; no message is shown and the
                    // screen stays open.
                    if (JsonUtil.isSuccess(obj)) {
                        Intent intent = new Intent();
                        // setResult only hands this intent back to the caller, so the class set on
                        // it does not start that activity.
                        intent.putExtra("id", obj.getString("result"));
                        intent.setClass(AddOrderProductActivity.this, OrderProductActivity.class);
                        setResult(1001, intent);
                        finish();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int arg0, Header[] arg1, byte[] data, Throwable arg3) {
                dlg.dismiss();
                toast("请检查网络");
            }
        });

    }

    /**
     * Confirms leaving. The left button closes the dialog; the right one finishes without calling
     * setResult, so the caller receives RESULT_CANCELED.
     */
    private void dialog() {
        View view = View.inflate(this, R.layout.dialog_del, null);
        TextView tv_title = (TextView) view.findViewById(R.id.tv_title);
        Button tv_left = (Button) view.findViewById(R.id.tv_left);
        Button tv_right = (Button) view.findViewById(R.id.tv_right);
        tv_title.setText("确定退出编辑吗");
        final Dialog dialog = new Dialog(this, R.style.friend_dialog);
        dialog.setContentView(view);
        dialog.show();
        tv_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        });
        tv_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
                dialog.cancel();
            }
        });
    }


}
