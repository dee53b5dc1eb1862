/*
 * Shows the signed-in user's invite statistics and lets them share an invite link to four
 * platforms. When the activity is created, initView binds the header, three text views and four
 * share images, and initData then fetches the invite data with the stored api_token. On status
 * 200, the result is kept in invaliteModel and written into the text views. Taps on the share
 * images read that same model to build a web card, which is handed to the share SDK with
 * platform-specific error toasts.
 */
package com.pelrotix.sharebook.my.invite;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.pelrotix.sharebook.R;
import com.pelrotix.sharebook.okgo.callback.DialogCallback;
import com.pelrotix.sharebook.servicemodel.InvaliteModel;
import com.pelrotix.sharebook.servicemodel.LzyResponse;
import com.pelrotix.sharebook.util.SharedClass;
import com.jaeger.library.StatusBarUtil;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;
import com.makeramen.roundedimageview.RoundedImageView;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;

public class InviteActivity extends AppCompatActivity implements View.OnClickListener {


    private TextView head_textview_public;
    private ImageButton head_btn_showLeft_public;

    private RoundedImageView wechatShareImage;
    private RoundedImageView momentsShareImage;
    private RoundedImageView qqShareImage;
    private RoundedImageView qzoneShareImage;
    /**
     * Stays null until the invite request returns status 200. onClick checks it, so taps before a
     * successful load are ignored.
     */
    private InvaliteModel invaliteModel;
    private TextView rewardAmountText;
    private TextView invitedCountText;
    private TextView inviteRewardText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        StatusBarUtil.setTransparent(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_invite);
        // initView has to run first, because the success callback writes into the text views that
        // initView looks up.
        initView();
        initData();

    }

    private void initView() {
        head_textview_public = findViewById(R.id.head_textview_public);
        head_textview_public.setText("邀请好友");
        head_btn_showLeft_public = findViewById(R.id.head_btn_showLeft_public);
        head_btn_showLeft_public.setVisibility(View.VISIBLE);
        head_btn_showLeft_public.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        // txt_temp0, txt_temp1 and txt_temp2 show the reward amount, the invited count and the
        // reward text respectively, as filled in initData.
        rewardAmountText = findViewById(R.id.txt_temp0);
        invitedCountText = findViewById(R.id.txt_temp1);
        inviteRewardText = findViewById(R.id.txt_temp2);
        // rimg_temp0 to rimg_temp3 map, in order, to the WEIXIN, WEIXIN_CIRCLE, QQ and QZONE share
        // cases in onClick.
        wechatShareImage = findViewById(R.id.rimg_temp0);
        momentsShareImage = findViewById(R.id.rimg_temp1);
        qqShareImage = findViewById(R.id.rimg_temp2);
        qzoneShareImage = findViewById(R.id.rimg_temp3);
        wechatShareImage.setOnClickListener(this);
        momentsShareImage.setOnClickListener(this);
        qqShareImage.setOnClickListener(this);
        qzoneShareImage.setOnClickListener(this);
    }

    private void initData() {
        // The request is tagged with this activity and sends the api_token stored by SharedClass.
        // The body is parsed into an LzyResponse wrapping an InvaliteModel, and DialogCallback is
        // given this activity.
        OkGo.<LzyResponse<InvaliteModel>>get("https://www.lending.example/api/v1.1.0/invites/invite")
                .tag(this)
                .params("api_token", SharedClass.getParam("api_token", this))
                .execute(new DialogCallback<LzyResponse<InvaliteModel>>(this) {

                    @Override
                    public void onSuccess(Response<LzyResponse<InvaliteModel>> response) {
                        // Any other status code leaves the texts as the layout set them and keeps
                        // invaliteModel null, so the share buttons stay inert.
                        if (response.body().status_code == 200) {
                            invaliteModel = response.body().data;
                            inviteRewardText.setText(invaliteModel.getInvite_reward());
                            // Units are appended by string concatenation, so an amount of 12.5
                            // shows as "12.5元" and a count of 3 shows as "3位".
                            rewardAmountText.setText(invaliteModel.getMy_invite_amounts() + "元");
                            invitedCountText.setText(invaliteModel.getMy_invite_counts() + "位");
                        }
                    }
                });
    }

    @Override
    public void onClick(View view) {
        // Invite data not loaded yet, nothing to share
        if (invaliteModel == null) {
            return;
        }
        // All four cases build the same web card from the invite link, title and description. They
        // differ only in the target platform and the thumbnail source.
        switch (view.getId()) {
            case R.id.rimg_temp0:
                UMWeb web = new UMWeb(invaliteModel.getInvite_link());
                web.setTitle(invaliteModel.getTitle());//标题
                web.setDescription(invaliteModel.getDescription());//描述
                // Only this case uses the bundled launcher mipmap as its thumbnail. The other
                // three build theirs from the server-supplied logo.
                UMImage image = new UMImage(this, R.mipmap.ic_launch);
                web.setThumb(image);  //缩略图
                new ShareAction(this)
                        .setPlatform(SHARE_MEDIA.WEIXIN)
                        .withMedia(web)
                        .setCallback(shareListener)
                        .share();
                break;
            case R.id.rimg_temp1:
                UMWeb web1 = new UMWeb(invaliteModel.getInvite_link());
                web1.setTitle(invaliteModel.getTitle());//标题
                web1.setDescription(invaliteModel.getDescription());//描述
                UMImage image1 = new UMImage(this, invaliteModel.getLogo());
                web1.setThumb(image1);  //缩略图
                new ShareAction(this)
                        .setPlatform(SHARE_MEDIA.WEIXIN_CIRCLE)
                        .withMedia(web1)
                        .setCallback(shareListener)
                        .share();
                break;
            case R.id.rimg_temp2:
                UMWeb web2 = new UMWeb(invaliteModel.getInvite_link());
                web2.setTitle(invaliteModel.getTitle());//标题
                web2.setDescription(invaliteModel.getDescription());//描述
                UMImage image2 = new UMImage(this, invaliteModel.getLogo());
                web2.setThumb(image2);  //缩略图
                new ShareAction(this)
                        .setPlatform(SHARE_MEDIA.QQ)
                        .withMedia(web2)
                        .setCallback(shareListener)
                        .share();
                break;
            case R.id.rimg_temp3:
                UMWeb web3 = new UMWeb(invaliteModel.getInvite_link());
                web3.setTitle(invaliteModel.getTitle());//标题
                web3.setDescription(invaliteModel.getDescription());//描述
                UMImage image3 = new UMImage(this, invaliteModel.getLogo());
                web3.setThumb(image3);  //缩略图
                new ShareAction(this)
                        .setPlatform(SHARE_MEDIA.QZONE)
                        .withMedia(web3)
                        .setCallback(shareListener)
                        .share();
                break;
        }
    }

    //友盟异步回调!!!
    private UMShareListener shareListener = new UMShareListener() {
        // onStart, onResult and onCancel do nothing, so the only feedback comes from failures,
        // through onError. The listener is a field initializer, so it is already set when any
        // click arrives.
        @Override
        public void onStart(SHARE_MEDIA share_media) {

        }

        //分享成功的时候返回,share_media为分享的平台类型
        @Override
        public void onResult(SHARE_MEDIA share_media) {

        }

        //分享出错的时候返回
        @Override
        public void onError(SHARE_MEDIA share_media, Throwable throwable) {
            // Both WEIXIN platforms share one tip string and both QQ platforms share another. An
            // error on any other platform shows no toast.
            if (share_media == SHARE_MEDIA.WEIXIN) {
                Toast.makeText(InviteActivity.this, InviteActivity.this.getResources().getString(R.string.wx_share_tip), Toast.LENGTH_SHORT).show();
            } else if (share_media == SHARE_MEDIA.WEIXIN_CIRCLE) {
                Toast.makeText(InviteActivity.this, InviteActivity.this.getResources().getString(R.string.wx_share_tip), Toast.LENGTH_SHORT).show();
            } else if (share_media == SHARE_MEDIA.QQ) {
                Toast.makeText(InviteActivity.this, InviteActivity.this.getResources().getString(R.string.qq_share_tip), Toast.LENGTH_SHORT).show();
            } else if (share_media == SHARE_MEDIA.QZONE) {
                Toast.makeText(InviteActivity.this, InviteActivity.this.getResources().getString(R.string.qq_share_tip), Toast.LENGTH_SHORT).show();
            }
        }

        //分享取消的时候返回
        @Override
        public void onCancel(SHARE_MEDIA share_media) {
        }
    };
}
