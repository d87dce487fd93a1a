/*
 * First step of a two-level industry picker: loads the top-level industries, opens
 * BusinessChildListActivity for the tapped one, and passes the child's choice back to its own
 * caller. LoadData fills mlist, which the adapter displays. onItemClick starts the child screen
 * with the parent id and request code 501. When the child returns result code 501,
 * onActivityResult repackages its id and name as busId and busName, sets result 501 and finishes,
 * so the original caller receives a single result covering both levels.
 */
package com.talvalor.officetwo.activity.work.customer;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.talvalor.officetwo.R;
import com.talvalor.officetwo.application.BaseActivity;
import com.talvalor.officetwo.beans.DocTypeBean;
import com.talvalor.officetwo.util.ActivityUtil;
import com.talvalor.officetwo.util.JsonUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

public class BusinessListActivity extends BaseActivity implements View.OnClickListener , AdapterView.OnItemClickListener{
    private TextView tv_title;
    private LinearLayout ly_left_img;
    private String  id="";
    private String flag="";
    Context mContext;

    ListView mlistView;

    DocTypeAdapter adapter;
    /**
     * Shared by the adapter and onItemClick; a row position is also the index of its DocTypeBean
     * here.
     */
    private List<DocTypeBean> mlist=new ArrayList<>();
    /**
     * Child selection copied from the returned intent before it is forwarded to this screen's
     * caller.
     */
    String  busId ="";
    String  busName ="";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.address_list);
        mContext=this;
        id=getIntent().getStringExtra("id");
        initView();
    }

    private void initView() {

        tv_title= (TextView) findViewById(R.id.titlebar_title);
        tv_title.setText("行业列表");

        ly_left_img= (LinearLayout) findViewById(R.id.titlebar_left_ll);
        ly_left_img.setVisibility(View.VISIBLE);

        mlistView= (ListView) findViewById(R.id.mlist_view);
        adapter=new DocTypeAdapter(mlist);
        mlistView.setAdapter(adapter);
        mlistView.setOnItemClickListener(this);
        LoadData();

    }


    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.titlebar_left_ll:
                ActivityUtil.finish(this);
                break;
        }

    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

         // The tapped parent's id becomes the parent_id that the child screen queries.
         final String id=mlist.get(i).getId();

         /*----------进入二级列表---------*/
            Intent intent =new Intent();
              intent.putExtra("id",id);
              intent.setClass(mContext, BusinessChildListActivity.class);
              // Request code 501 matches the child's result code, but onActivityResult switches
              // only on the result code.
              startActivityForResult(intent,501);


    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only result code 501 is handled. Leaving the child screen without picking yields the
        // default cancelled code, so this screen stays open for another pick.
        switch (resultCode){
            case 501:
                // The keys "id" and "name" must match those the child puts in its result intent.
                busId=data.getExtras().getString("id");
                busName=data.getExtras().getString("name");

                Intent intent=new Intent();
                intent.putExtra("busId",busId);
                intent.putExtra("busName",busName);
                // setResult hands this intent's extras and code 501 back to whichever activity
                // started this one; the component set here travels along in the intent.
                intent.setClass(mContext,ComCustomerActivity.class);

                setResult(501,intent);
                // Finishing right after setResult closes the picker in one step, so the user
                // returns to the screen that opened it.
                finish();
                break;

        }
    }

    /**
     * Fetches the top-level list with no parameters and appends each result item to mlist without
     * clearing it first.
     */
    private void LoadData() {
        AsyncHttpClient client=new AsyncHttpClient();
        RequestParams params=new RequestParams();
        String url="http://app.office-suite.example/apis/common/parent-business";

        final ProgressDialog dlg=ProgressDialog.show(this,"","请稍等");
        client.get(url,params,new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                dlg.dismiss();

                try {
                    JSONObject obj=new JSONObject(new String(responseBody));

                    // The result array is read before the success check, so a failure response
                    // without that array throws and is only logged, and no toast is shown.
                    JSONArray result=obj.getJSONArray("result");
                    if (JsonUtil.isSuccess(obj)){

                        for (int i = 0; i <result.length() ; i++) {
                            JSONObject itemObject=result.getJSONObject(i);
                            DocTypeBean typeList=new DocTypeBean();
                            typeList.setId(itemObject.getString("id"));
                            typeList.setName(itemObject.getString("name"));
                            mlist.add(typeList);
                            // The adapter reads mlist directly, so this notification is what makes
                            // the added rows appear.
                            adapter.notifyDataSetChanged();
                        }
                    }else{
                        JsonUtil.toastWrongMsg(BusinessListActivity.this,obj);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                dlg.dismiss();
                try {
                    JSONObject obj=new JSONObject(new String(responseBody));
                    String msg=obj.getString("message");
                    toast(msg);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

    }


    /**
     * The constructor stores nothing; every method reads the activity's mlist field, and getItemId
     * returns the position.
     */
    class DocTypeAdapter extends BaseAdapter{
        LayoutInflater mInfalter=LayoutInflater.from(mContext);

        public DocTypeAdapter(List<DocTypeBean> mlist){

        }


        @Override
        public int getCount() {
            return mlist.size();
        }

        @Override
        public Object getItem(int i) {
            return mlist.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View convertView, ViewGroup viewGroup) {
            ViewHelper helper;


            // Rows are inflated once and reused afterwards. The tag holds a ViewHelper caching the
            // name TextView, so lookups happen only for new rows.
            if (convertView==null){
                helper=new ViewHelper();
                convertView=mInfalter.inflate(R.layout.item_add_type,null);
                helper.typeName= (TextView) convertView.findViewById(R.id.tv_type_name);
                convertView.setTag(helper);

            }else{
                helper= (ViewHelper) convertView.getTag();
            }

            // getCount returns mlist's size, so any requested position is valid; this check only
            // skips binding when the list is empty.
            if (mlist.size()!=0)
            {
                DocTypeBean info=mlist.get(i);
                if(info!=null){
                    helper.typeName.setText(info.getName());
                }
            }


            return convertView;
        }
        private class  ViewHelper{
            TextView typeName;

        }
    }
}
