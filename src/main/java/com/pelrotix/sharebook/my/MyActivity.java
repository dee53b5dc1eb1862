/*
 * Builds the user's personal centre as a pull-to-zoom screen and keeps its summary current from a
 * server endpoint. onCreate inflates a header, a zoom view and a content view into the scroll
 * view, sizes the header from the screen width, then binds the child views. That order is
 * required, because the binding looks inside the inflated views. Every onStart sends a GET with
 * the stored api_token, fills the name, credit, balance, package and badge views, and caches some
 * values in SharedClass. A 401 reply resets the session instead. Taps on the bound views are
 * routed by onClick to other screens, and pending requests tagged with this activity are cancelled
 * in onDestroy.
 */
package com.pelrotix.sharebook.my;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.blankj.utilcode.util.EmptyUtils;
import com.pelrotix.sharebook.R;
import com.pelrotix.sharebook.activities.ActivitiesActivity;
import com.pelrotix.sharebook.deposit.TelCheckActivity;
import com.pelrotix.sharebook.home.HomeActivity;
import com.pelrotix.sharebook.home.ServiceActivity;
import com.pelrotix.sharebook.my.collection.CollectionBookActivity;
import com.pelrotix.sharebook.my.credits.MyCreditsActivity;
import com.pelrotix.sharebook.my.invite.InviteActivity;
import com.pelrotix.sharebook.my.messagecenter.MessageCenterActivity;
import com.pelrotix.sharebook.my.mybooklist.MyBookListActivity;
import com.pelrotix.sharebook.my.mywallet.CouponsActivity;
import com.pelrotix.sharebook.my.mywallet.MyPackageActivity;
import com.pelrotix.sharebook.my.mywallet.MyWalletActivity;
import com.pelrotix.sharebook.my.profile.ProfileActivity;
import com.pelrotix.sharebook.my.settings.SettingsActivity;
import com.pelrotix.sharebook.my.wishes.MyWishesActivity;
import com.pelrotix.sharebook.okgo.callback.DialogCallback;
import com.pelrotix.sharebook.servicemodel.PersonalModel;
import com.pelrotix.sharebook.util.SharedClass;
import com.bumptech.glide.Glide;
import com.ecloud.pulltozoomview.PullToZoomScrollViewEx;
import com.jaeger.library.StatusBarUtil;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;
import com.makeramen.roundedimageview.RoundedImageView;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One instance serves as the click listener for every clickable view bound in initView, and
 * onClick tells them apart by view id.
 */
public class MyActivity extends AppCompatActivity implements View.OnClickListener {

    private LinearLayout bookListLayout;
    private LinearLayout walletLayout;
    private LinearLayout messageCenterLayout;
    private LinearLayout couponsLayout;
    private LinearLayout activitiesLayout;
    private LinearLayout inviteLayout;
    private LinearLayout collectionLayout;
    private LinearLayout wishesLayout;
    private LinearLayout guideLayout;
    private LinearLayout creditsLayout;
    private LinearLayout packageLayout;
    private ImageButton homeButton;
    private RoundedImageView avatarImage;
    private TextView nicknameText;
    private TextView creditPointText;
    private TextView balanceText;
    private TextView loanCountText;
    private TextView messageCountText;
    private TextView packageNameText;
    /**
     * Rebuilt from scratch on each 200 response and null until the first one arrives.
     */
    private PersonalModel personalModel;

    private PullToZoomScrollViewEx scrollView;
    private ImageButton settingButton;

    /**
     * Set in loadViewForCode; initView finds its widgets inside headView and contentView, so it
     * needs these set first.
     */
    private View headView;
    private View zoomView;
    private View contentView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtil.setTransparent(this);
        setContentView(R.layout.activity_my_pull_to_zoom);
        // Must follow setContentView, since it finds the scroll view in that layout, and must
        // precede initView, which searches the views inflated here.
        loadViewForCode();

        // Same view the local lookup in loadViewForCode found; the field keeps it for the header
        // sizing below.
        scrollView = findViewById(R.id.scroll_view);

        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        int mScreenHeight = displayMetrics.heightPixels;
        int mScreenWidth = displayMetrics.widthPixels;
        // Header height is 7/16 of the screen width; for example, a width of 1080 gives 1080 / 16
        // = 67.5, times 7 = 472.5, cast to 472 pixels.
        scrollView.setHeaderLayoutParams(new LinearLayout.LayoutParams(mScreenWidth, (int) (7.0F * (mScreenWidth / 16.0F))));

        initView();
    }

    private void loadViewForCode() {
        // Local variable shadowing the field, which is only assigned after this method returns.
        PullToZoomScrollViewEx scrollView = findViewById(R.id.scroll_view);
        // Inflated without a parent and not attached; the scroll view setters below place each
        // view.
        headView = LayoutInflater.from(this).inflate(R.layout.activity_my_head_view, null, false);
        zoomView = LayoutInflater.from(this).inflate(R.layout.activity_my_zoom_view, null, false);
        contentView = LayoutInflater.from(this).inflate(R.layout.activity_my_content_view, null, false);
        scrollView.setHeaderView(headView);
        scrollView.setZoomView(zoomView);
        scrollView.setScrollContentView(contentView);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every start, including returns from screens launched in onClick, so the summary
        // is fetched again each time; on the first start onCreate has already bound the views this
        // needs.
        initData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops requests tagged with this activity, so onSuccess cannot update views of a
        // destroyed activity.
        OkGo.getInstance().cancelTag(this);
    }

    private void initData() {
        OkGo.<String>get("https://www.library-app.example/api/v1.1.0/my/center")
                .tag(this)
                .params("api_token", SharedClass.getParam("api_token", this))
                .execute(new DialogCallback<String>(this) {
                    @Override
                    public void onSuccess(Response<String> response) {
                        try {
                            // A body that is not valid JSON throws here and lands in the catch,
                            // leaving every view and stored value unchanged.
                            JSONObject jObj = new JSONObject(response.body());
                            // Branches on the status_code field inside the body. Any value other
                            // than 200 or 401 changes nothing.
                            if (jObj.getInt("status_code") == 200) {
                                JSONObject data = jObj.getJSONObject("data");
                                personalModel = new PersonalModel();
                                personalModel.setAvatar(data.getString("avatar"));
                                // Only the balance uses optString, so a missing total_balance
                                // becomes an empty string. The other keys use getString or getInt,
                                // which throw when a key is missing, and because every read comes
                                // before the first write, the screen and cache then keep their old
                                // values.
                                personalModel.setBalance(data.optString("total_balance"));
                                personalModel.setCredit_point(data.getInt("credit_point"));
                                personalModel.setHash_id(data.getString("hash_id"));
                                personalModel.setNickname(data.getString("nickname"));
                                personalModel.setPackage_name(data.getString("package_name"));

                                personalModel.setNew_loan_book_count(data.getInt("new_loan_book_count"));
                                personalModel.setNew_message_count(data.getInt("new_message_count"));

                                // Persists these four values under fixed keys, with the credit
                                // point converted to a string.
                                SharedClass.putParam("avatar", personalModel.getAvatar(), MyActivity.this);
                                SharedClass.putParam("balance", personalModel.getBalance(), MyActivity.this);
                                SharedClass.putParam("nickname", personalModel.getNickname(), MyActivity.this);
                                SharedClass.putParam("creditPoint", String.valueOf(personalModel.getCredit_point()), MyActivity.this);

                                if (EmptyUtils.isNotEmpty(personalModel.getAvatar())) {
                                    // Loads the URL just stored in SharedClass, which is the same
                                    // string as personalModel's avatar; an empty avatar leaves the
                                    // current image untouched.
                                    Glide.with(MyActivity.this).load(SharedClass.getParam("avatar", MyActivity.this)).into(avatarImage);
                                }

                                nicknameText.setText(personalModel.getNickname());
                                creditPointText.setText(String.valueOf(personalModel.getCredit_point()));
                                balanceText.setText(personalModel.getBalance());

                                // getString returns the text "null" for a JSON null, so that text
                                // is treated like an empty name and the package row is hidden.
                                if (EmptyUtils.isNotEmpty(personalModel.getPackage_name()) && !personalModel.getPackage_name().equals("null")) {
                                    packageNameText.setText(personalModel.getPackage_name());
                                    packageLayout.setVisibility(View.VISIBLE);
                                } else {
                                    packageLayout.setVisibility(View.GONE);
                                }

                                // Shown on every successful load, whatever the values are.
                                creditsLayout.setVisibility(View.VISIBLE);
                                // Badge counts: 0 hides the badge; any other value, for example 3
                                // new loans, shows it with the text "3".
                                if (personalModel.getNew_loan_book_count() == 0) {
                                    loanCountText.setVisibility(View.GONE);
                                } else {
                                    loanCountText.setVisibility(View.VISIBLE);
                                    loanCountText.setText(String.valueOf(personalModel.getNew_loan_book_count()));
                                }
                                if (personalModel.getNew_message_count() == 0) {
                                    messageCountText.setVisibility(View.GONE);
                                } else {
                                    messageCountText.setVisibility(View.VISIBLE);
                                    messageCountText.setText(String.valueOf(personalModel.getNew_message_count()));
                                }
                            } else if (jObj.getInt("status_code") == 401) {
                                // Token rejected: reset the session and ask the user to verify again
                                SharedClass.putParam("api_token", "0", MyActivity.this);
                                // Also resets the stored cash pledge. The activity is not
                                // finished, so it stays below TelCheckActivity in the back stack.
                                SharedClass.putParam("cash_pledge", "0.00", MyActivity.this);
                                startActivity(new Intent(MyActivity.this, TelCheckActivity.class));
                            }
                        } catch (JSONException e) {
                            // Parse errors are only logged, and no message is shown to the user.
                            e.printStackTrace();
                        }
                    }
                });
    }

    private void initView() {
        // Menu rows come from contentView; onClick maps ids ly_temp0 to ly_temp8 to their
        // destination screens.
        bookListLayout = contentView.findViewById(R.id.ly_temp0);
        walletLayout = contentView.findViewById(R.id.ly_temp1);
        messageCenterLayout = contentView.findViewById(R.id.ly_temp2);
        couponsLayout = contentView.findViewById(R.id.ly_temp3);
        activitiesLayout = contentView.findViewById(R.id.ly_temp4);
        inviteLayout = contentView.findViewById(R.id.ly_temp5);
        collectionLayout = contentView.findViewById(R.id.ly_temp6);
        wishesLayout = contentView.findViewById(R.id.ly_temp7);
        guideLayout = contentView.findViewById(R.id.ly_temp8);


        bookListLayout.setOnClickListener(this);
        walletLayout.setOnClickListener(this);
        messageCenterLayout.setOnClickListener(this);
        couponsLayout.setOnClickListener(this);
        activitiesLayout.setOnClickListener(this);
        inviteLayout.setOnClickListener(this);
        collectionLayout.setOnClickListener(this);
        wishesLayout.setOnClickListener(this);
        guideLayout.setOnClickListener(this);

        // Header widgets come from headView, while the balance and the two badge counts are in
        // contentView.
        avatarImage = headView.findViewById(R.id.img_temp0);
        avatarImage.setOnClickListener(this);
        nicknameText = headView.findViewById(R.id.txt_temp0);
        creditPointText = headView.findViewById(R.id.txt_temp1);
        balanceText = contentView.findViewById(R.id.txt_temp2);
        loanCountText = contentView.findViewById(R.id.txt_temp3);
        messageCountText = contentView.findViewById(R.id.txt_temp4);

        homeButton = headView.findViewById(R.id.imgBut_temp0);
        homeButton.setOnClickListener(this);

        // Both header rows open screens on tap, and initData also toggles their visibility.
        creditsLayout = headView.findViewById(R.id.lin_temp0);
        creditsLayout.setOnClickListener(this);

        packageNameText = headView.findViewById(R.id.txt_temp6);

        packageLayout = headView.findViewById(R.id.lin_temp1);
        packageLayout.setOnClickListener(this);

        settingButton = headView.findViewById(R.id.imgBut_temp1);
        settingButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Ids with no case, such as a click on any view not registered in initView, do nothing.
        switch (v.getId()) {
            case R.id.img_temp0:
                Intent profile = new Intent(this, ProfileActivity.class);
                startActivity(profile);
                break;
            case R.id.lin_temp0:
                Intent credits = new Intent(this, MyCreditsActivity.class);
                startActivity(credits);
                break;
            case R.id.lin_temp1:
                Intent myPackage = new Intent(this, MyPackageActivity.class);
                startActivity(myPackage);
                break;
            case R.id.imgBut_temp0:
                // Started without intent flags, so this activity remains in the back stack beneath
                // it.
                Intent home = new Intent(this, HomeActivity.class);
                startActivity(home);
                break;
            case R.id.ly_temp0:
                Intent myBookList = new Intent(this, MyBookListActivity.class);
                startActivity(myBookList);
                break;
            case R.id.ly_temp1:
                Intent wallet = new Intent(this, MyWalletActivity.class);
                startActivity(wallet);
                break;
            case R.id.ly_temp2:
                Intent messageCenter = new Intent(this, MessageCenterActivity.class);
                startActivity(messageCenter);
                break;
            case R.id.ly_temp7:
                Intent wishes = new Intent(this, MyWishesActivity.class);
                startActivity(wishes);
                break;
            case R.id.ly_temp3:
                Intent coupons = new Intent(this, CouponsActivity.class);
                startActivity(coupons);
                break;
            case R.id.ly_temp4:
                Intent activities = new Intent(this, ActivitiesActivity.class);
                startActivity(activities);
                break;
            case R.id.ly_temp5:
                Intent invite = new Intent(this, InviteActivity.class);
                startActivity(invite);
                break;
            case R.id.ly_temp6:
                Intent collectionBook = new Intent(this, CollectionBookActivity.class);
                startActivity(collectionBook);
                break;
            case R.id.ly_temp8:
                Intent serviceIntent = new Intent(this, ServiceActivity.class);
                // Only this case adds an extra: a fixed title string under the key "title".
                serviceIntent.putExtra("title", "使用指南");
                startActivity(serviceIntent);
                break;
            case R.id.imgBut_temp1:
                Intent settingIntent = new Intent(this, SettingsActivity.class);
                startActivity(settingIntent);
                break;
        }
    }
}
