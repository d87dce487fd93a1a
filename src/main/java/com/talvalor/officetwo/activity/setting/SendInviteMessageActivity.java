/*
 * Lists the phone's contacts sorted into letter sections, filters them by name as the user types,
 * and invites a contact by opening the SMS app with a prepared message. onCreate sets up the views
 * and the text watcher and creates the PinyinComparator. It then reads the contacts, which fills
 * mList, tags each item with an upper-case initial and binds a sorted adapter. Typing binds a new
 * adapter over the matching items. Tapping a row's invite text marks that item as invited in
 * memory and hands its number to sendSMS.
 */
package com.talvalor.officetwo.activity.setting;

import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.talvalor.officetwo.R;
import com.talvalor.officetwo.application.BaseActivity;
import com.talvalor.officetwo.util.ActivityUtil;
import com.talvalor.officetwo.util.JsonUtil;
import com.talvalor.officetwo.util.PinyinComparator;
import com.talvalor.officetwo.util.SpellUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.Header;
import org.json.JSONObject;

public class SendInviteMessageActivity extends BaseActivity {

    private TextView tv_title;
    private LinearLayout ll_goback;
    ListView listView;
    private EditText et;

    String allphone = "";

    /**
     * All contacts read from the phone. Filtering builds new lists from it and never changes it.
     */
    List<Item> mList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_person);

        initView();
        initEvent();
        // The comparator must exist before getPhoneContacts runs, since that call sorts with it
        // straight away.
        pinyinComparator = new PinyinComparator();
        getPhoneContacts();

    }

    private void initView() {
        doTitle();

        listView = (ListView) findViewById(R.id.lv);
        et = (EditText) findViewById(R.id.et);
    }

    private void doTitle() {
        tv_title = (TextView) findViewById(R.id.titlebar_title);
        tv_title.setText("短信邀请");
        ll_goback = (LinearLayout) findViewById(R.id.titlebar_left_ll);
        ll_goback.setVisibility(View.VISIBLE);
    }

    MyAdapter adapter;

    private void initEvent() {
        et.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {

                String keyword = s.toString();
                if (keyword.length() != 0) {
                    String startWith = keyword.substring(0, 1);
                    keyword = keyword.replaceFirst(Pattern.quote(startWith),
                            Matcher.quoteReplacement(startWith));
                }
                // Pattern.LITERAL treats the typed text as plain characters, so it matches as a
                // case-sensitive substring of the name. An empty box matches every contact.
                Pattern p = Pattern.compile(keyword, Pattern.LITERAL);
                List<Item> lista = new ArrayList<>();
                for (int i = 0; i < mList.size(); i++) {
                    Item cc = mList.get(i);
                    Matcher matcher = p.matcher(cc.name);

                    if (matcher.find()) {
                        lista.add(cc);
                    }
                    // A new adapter is bound on each pass of the loop, so the last pass leaves all
                    // matches shown. For example, typing "an" when two of five names contain it
                    // ends with a two-row list.
                    adapter = new MyAdapter(SendInviteMessageActivity.this, lista);
                    listView.setAdapter(adapter);
                }

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    /**
     * Column order here fixes the indexes below: display name at 0 and number at 1. Only those two
     * indexes are read.
     */
    private static final String[] PHONES_PROJECTION = new String[]{ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
            ContactsContract.CommonDataKinds.Phone.NUMBER, ContactsContract.CommonDataKinds.Photo.PHOTO_ID,
            ContactsContract.CommonDataKinds.Phone.CONTACT_ID};

    private static final int PHONES_DISPLAY_NAME_INDEX = 0;
    private static final int PHONES_NUMBER_INDEX = 1;

    private PinyinComparator pinyinComparator;

    private void getPhoneContacts() {
        ContentResolver resolver = this.getContentResolver();

        // Queries every phone number row with no selection or sort order, so a contact with
        // several numbers yields several items.
        Cursor phoneCursor = resolver.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, PHONES_PROJECTION,
                null, null, null);
        // A null cursor leaves mList empty and skips sortList, so no adapter is bound.
        if (phoneCursor != null) {
            while (phoneCursor.moveToNext()) {
                String phoneNumber = phoneCursor.getString(PHONES_NUMBER_INDEX);
                // Rows without a number are skipped, and a missing name falls back to the number.
                // Every item therefore has a non-empty name for the first-character step in
                // sortList.
                if (TextUtils.isEmpty(phoneNumber))
                    continue;
                String contactName = phoneCursor.getString(PHONES_DISPLAY_NAME_INDEX);
                if (TextUtils.isEmpty(contactName))
                    contactName = phoneNumber;

                // Spaces and dashes are removed before the prefix check. For example, "+86
                // 138-0000-1111" becomes "+8613800001111" and then "13800001111".
                String replace = phoneNumber.replace(" ", "");
                String s1 = replace.replace("-", "");
                // strip the country code or dial prefix
                String ss2;
                if(s1.startsWith("+86")){
                    ss2=s1.replace("+86","");
                }else if(s1.startsWith("17951")){
                    ss2=s1.replace("17951","");
                }else{
                    ss2=s1;
                }

                Item item = new Item();
                item.name=contactName;
                item.phone=ss2;
                item.flag="0";
                mList.add(item);

            }
            phoneCursor.close();
            sortList();
        }
    }

    private void sortList() {
        for (int i = 0, length = mList.size(); i < length; i++) {
            // Only the first character of the name is converted. Its upper-cased result becomes
            // the section letter that both sorting and the headers in getView rely on.
            String pingyin = SpellUtil.converterToFirstSpell(mList.get(i).name.substring(0, 1));
            String sortString = pingyin.toUpperCase();
            mList.get(i).letter = sortString.toUpperCase();
        }
        // The sorted mList is bound directly, while filtering binds new lists built from it.
        Collections.sort(mList,pinyinComparator);
        adapter = new MyAdapter(this, mList);
        listView.setAdapter(adapter);
    }

    /**
     * Opens the messaging app through an SMSTO intent with the body prefilled. The message goes
     * out only if the user sends it from there.
     */
    private void sendSMS(String content, String user) {

        Uri smsToUri = Uri.parse("smsto:" + user);
        Intent intent = new Intent(android.content.Intent.ACTION_SENDTO, smsToUri);


        intent.putExtra("sms_body", content);
        startActivity(intent);

    }

    private void sendMessage(String phone) {

        final AsyncHttpClient client = new AsyncHttpClient();
        RequestParams params = new RequestParams();
        String url = "http://app.sample-host.example/apis/message/send-top";

        params.put("mobile", phone);

        final ProgressDialog dlg = ProgressDialog.show(this, "", "请稍等");
        client.get(url, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                dlg.dismiss();
                try {
                    JSONObject obj = new JSONObject(new String(responseBody));

                    JsonUtil.toastWrongMsg(SendInviteMessageActivity.this, obj);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                dlg.dismiss();
                Toast.makeText(SendInviteMessageActivity.this, "请检查网络", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * flag "0" means not yet invited and "1" means invited. letter is the section key set by
     * sortList.
     */
    public static class Item {
        public String letter;
        public String name;
        public String phone;
        public String flag;
    }

    public class MyAdapter extends BaseAdapter {
        Context mContext;
        List<Item> data;

        MyAdapter(Context context, List<Item> list) {
            mContext = context;
            data = list;
        }

        @Override
        public int getCount() {
            return data.size();
        }

        @Override
        public Object getItem(int position) {
            return data.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final Item item = (Item) getItem(position);

            final ViewHolder vh;
            if (convertView == null) {
                convertView = LayoutInflater.from(mContext).inflate(R.layout.item_invite_colleagues, null);

                vh = new ViewHolder();
                vh.tv_title = (TextView) convertView.findViewById(R.id.item_tv_title);
                vh.tv_name = (TextView) convertView.findViewById(R.id.item_tv_name);
                vh.tv_phone = (TextView) convertView.findViewById(R.id.item_tv_phone);
                vh.tv_send = (TextView) convertView.findViewById(R.id.item_tv_send);

                convertView.setTag(vh);
            } else {
                vh = (ViewHolder) convertView.getTag();
            }

            if (position == 0) {
                convertView.setVisibility(View.VISIBLE);
            }

            vh.tv_name.setText(item.name);
            vh.tv_phone.setText(item.phone);
            vh.tv_title.setText(item.letter);

            // The label follows the item's flag rather than the row, so reused rows show the right
            // state.
            if ("0".equals(item.flag)) {
                vh.tv_send.setText("邀请");
            } else {
                vh.tv_send.setText("已邀请");
            }

            // A section header shows on the first row and wherever the letter differs from the row
            // above. With letters A, A, B, headers appear on rows 0 and 2 only.
            String dept = item.letter;
            if (position == 0) {
                vh.tv_title.setVisibility(View.VISIBLE);
            } else if (!"null".equals(data.get(position - 1))) {
                if (dept.equals(data.get(position - 1).letter)) {
                    vh.tv_title.setVisibility(View.GONE);
                } else {
                    vh.tv_title.setVisibility(View.VISIBLE);
                }
            }

            // Tapping marks the item as invited before the SMS screen opens, whether or not a
            // message is actually sent. The mark lives only in the in-memory item.
            vh.tv_send.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    vh.tv_send.setText("已邀请");
                    item.flag="1";
                    sendSMS(getResources().getString(R.string.send_message), item.phone);

                }
            });

            return convertView;
        }
    }

    private static class ViewHolder {
        TextView tv_title, tv_name, tv_phone, tv_send;
    }


    /**
     * Handles only the title bar back id, closing the screen through ActivityUtil.
     */
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.titlebar_left_ll:
                ActivityUtil.finish(this);
                break;
        }
    }

}
