/*
 * Shows the signed-in user's account details, lets them edit real name, company and email, and
 * posts the change to the server. onCreate binds the views before filling them from the launching
 * intent, the "userinfo" preferences and the UserInfo singleton. The tv_edit button is a two-step
 * toggle held in isEdit: the first press unlocks the fields and the next calls commitUserInfo.
 * Only a reply with status 1 locks the fields again. Region ids come from the intent or from an
 * area result and are sent as they stand, because the city field itself cannot be edited.
 */
package com.bridetra.activity.personal;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.jiapeimall.R;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.bridetra.activity.base.BaseActivity;
import com.bridetra.bean.UserInfo;
import com.bridetra.utils.LoginUtils;
import com.bridetra.utils.StringUtils;
import com.bridetra.utils.Utils;
import com.bridetra.utils.constant.URLConstants;
import com.bridetra.utils.http.MyHttpCallback;
import com.bridetra.utils.http.MyHttpUtils;
import com.bridetra.view.CircleImageView;
import com.bridetra.view.CustomDialog;

/**
 * 个人信息编辑
 */
public class PersonalEditActivity extends BaseActivity implements View.OnClickListener{
    private EditText et_user_name;//绑定手机号
    private EditText et_real_name;//真实姓名
    private EditText et_company_name;//单位名称
    private TextView tv_edit;
    private TextView tv_edit_city;//地区
    private EditText et_email;//电子邮箱
    private FrameLayout titlebar_fl_back;
    private TextView titlebar_tv_title;
    private EditText et_edit_phone ;
    /**
     * Request code that onActivityResult checks; a result that arrives under any other code is
     * ignored.
     */
    private final int REQUEST_SELECT_AREA = 1;
    private String companyName = "";
    private String cityName = "";
    /**
     * The province, city and district ids are posted with every update. They start from the intent
     * extras and only an area result replaces them; a missing extra leaves null here.
     */
    private String provinceId = "";
    private String cityId = "";
    private String districtId = "";
    private CircleImageView iv_head ;
    private SharedPreferences mSp;
    /**
     * Created on the first request and reused afterwards. onDestroy and both callback outcomes
     * dismiss it.
     */
    private CustomDialog mLoadingDailog = null;//我的进度Dialog
    /**
     * False while the form is read-only. It turns true at the first tv_edit press and stays true
     * until a reply with status 1, so a failed submit keeps the form open for another try.
     */
    private boolean isEdit = false;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_user_edit);
        mHttp = new MyHttpUtils(this);
        mSp = getSharedPreferences("userinfo", MODE_PRIVATE);
        // initView must run first, because initData writes into the views that it looks up.
        initView();
        initData();

    }

    private void initData() {
        Intent intent = getIntent() ;
        companyName = intent.getStringExtra("companyName") ;
        cityName = intent.getStringExtra("cityName") ;
        provinceId = intent.getStringExtra("provinceId") ;
        cityId = intent.getStringExtra("cityId") ;
        districtId = intent.getStringExtra("districtId") ;
        et_company_name.setText(companyName);
        tv_edit_city.setText(cityName);

        // Each of the phone, name and email values is written only when it is non-empty, so an
        // empty or missing value leaves the field as the layout has it.
        String cellphone = mSp.getString("cellphone", "") ;
        if(!StringUtils.isEmpty(cellphone)) {
            et_edit_phone.setText(cellphone);
        }

        String real_name = UserInfo.getInstance().getReal_name();
        if(!StringUtils.isEmpty(real_name)) {
            et_real_name.setText(real_name);
        }
        String email = UserInfo.getInstance().getEmail();
        if(!StringUtils.isEmpty(email)) {
            et_email.setText(email);
        }
    }
    @Override
    protected void onDestroy() {
        // Dismisses a dialog that a pending request may still be showing before the activity's
        // window goes away.
        if (mLoadingDailog != null) {
            mLoadingDailog.dismiss();
        }
        super.onDestroy();
    }
    private void initView() {
        titlebar_fl_back = (FrameLayout) findViewById(R.id.titlebar_fl_back);
        titlebar_tv_title = (TextView)findViewById(R.id.titlebar_tv_title);
        tv_edit = (TextView) findViewById(R.id.tv_edit);


        titlebar_tv_title.setText("我的账户");
        et_user_name = (EditText) findViewById(R.id.et_user_name);
        et_edit_phone = (EditText) findViewById(R.id.et_edit_phone);
        et_real_name = (EditText) findViewById(R.id.et_real_name);
        et_company_name = (EditText) findViewById(R.id.et_company_name);
        tv_edit_city = (TextView) findViewById(R.id.tv_edit_city);
        et_email = (EditText) findViewById(R.id.et_email);
        //事件
        titlebar_fl_back.setOnClickListener(this);
        tv_edit.setOnClickListener(this);
        tv_edit_city.setOnClickListener(this);
        et_edit_phone.setOnClickListener(this);
        // The form opens read-only, and tv_edit is the only control that unlocks it.
        setClickable(false);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.titlebar_fl_back:
                finish() ;
                break;
            case R.id.tv_edit://修改
                // In edit mode the press submits. isEdit is not flipped here, so each press made
                // before a reply sends another request.
                if(isEdit) {//提交
                    commitUserInfo();
                }else {

                    setClickable(true);
                    tv_edit.setText(getString(R.string.is_commit2));
                    isEdit = !isEdit ;

                }

                break ;
            // Disabled views do not fire clicks, so these two toasts show only after edit mode has
            // enabled the phone and city fields.
            case R.id.et_edit_phone ://不能修改手机
                Utils.toast(PersonalEditActivity.this,"暂不支持更改手机号码");
                break;
            case R.id.tv_edit_city ://不能修改
                Utils.toast(PersonalEditActivity.this,"审核成功后，区域无法修改");
                break ;

        }

    }

    private void setClickable(boolean canClick) {
        et_real_name.setEnabled(canClick);
        et_company_name.setEnabled(canClick);
        et_email.setEnabled(canClick);
        et_edit_phone.setEnabled(canClick) ;
        //不能输入
        et_edit_phone.setFocusable(false);
        tv_edit_city.setEnabled(canClick) ;

    }

    /**
     * 提交个人信息
     */
    private void commitUserInfo() {
        String realName = et_real_name.getText().toString().trim();
        // This local companyName shadows the field, so the field keeps the intent value after a
        // submit.
        String companyName = et_company_name.getText().toString().trim();
        String email = et_email.getText().toString().trim();
        String url = URLConstants.USER_INFO_UPDATE;
        RequestParams params = new RequestParams();
        params.addBodyParameter("userId", UserInfo.getInstance().getUserId() );
        params.addBodyParameter("companyName",companyName);
        // The ids are sent from the fields, not from the text shown in tv_edit_city.
        params.addBodyParameter("provinceId",provinceId);
        params.addBodyParameter("cityId",cityId);
        params.addBodyParameter("districtId",districtId);
        params.addBodyParameter("trueName",realName );
        params.addBodyParameter("email",email );
        mHttp.doPost(url, params, new UpdateUserInfoCallBack());
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A result with code 1 and RESULT_OK replaces all three region ids and the shown area
        // text. A cancelled pick leaves them unchanged.
        if(requestCode == REQUEST_SELECT_AREA && resultCode == RESULT_OK) {
            String area = data.getStringExtra("area");
            provinceId = data.getStringExtra("provinceId");
            cityId = data.getStringExtra("cityId") ;
            districtId = data.getStringExtra("districtId") ;
            tv_edit_city.setText(area);
        }
    }

    class UpdateUserInfoCallBack extends MyHttpCallback {

        @Override
        public void onStart() {
            // onStart runs for each request; the dialog is built once and then shown again each
            // time.
            if (mLoadingDailog == null) {
                mLoadingDailog = CustomDialog.createDialog(PersonalEditActivity.this, true, "正在提交...");
            }
            mLoadingDailog.show();
        }

        @Override
        public void onSuccess(ResponseInfo<String> responseInfo) {
            if (mLoadingDailog != null) {
                mLoadingDailog.dismiss();
            }
            JSONObject jsonObject = JSON.parseObject(responseInfo.result);
            // fastjson's getIntValue returns 0 for a missing status, which falls through to the
            // last branch and toasts msg.
            int status = jsonObject.getIntValue("status");
            String msg = jsonObject.getString("msg");
            // Success locks the form, restores the edit label and flips isEdit back to false, so
            // the next tv_edit press unlocks the form again.
            if (status == 1 ) {
                Utils.toast(PersonalEditActivity.this, "修改成功");
                setClickable(false);
                tv_edit.setText(getString(R.string.is_edit));
                isEdit = !isEdit ;
            } else if(status == 42170|| status ==42171|| status == 42172 || status == 42173) {
                LoginUtils.loginAgain(PersonalEditActivity.this, true);
            } else {
                Utils.toast(PersonalEditActivity.this, msg);
            }
        }

        @Override
        public void onFailure(HttpException exception, String message) {
            if (mLoadingDailog != null) {
                mLoadingDailog.dismiss();
            }
            Utils.toast(PersonalEditActivity.this, "修改失败，请重试！");
            // isEdit and the enabled fields are left as they are, so with the submit label
            // restored the next press posts again.
            tv_edit.setText(getString(R.string.is_commit2));
        }
    }

}
