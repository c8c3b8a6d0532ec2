/*
 * Shows one bus ticket, passed in as a serialized ClassTicketVo under the key "classTicketVo", in
 * a window sized to part of the screen and centered. onCreate drops the title bar, sets the layout
 * and injects the annotated views, then init sizes the window and fills the image and text fields
 * from the ticket. The back header view closes the screen.
 */
package com.valvozo.greenbus.module.takebus.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.valvozo.greenbus.R;
import com.valvozo.greenbus.base.ui.BaseActivity;
import com.valvozo.greenbus.module.takebus.vo.ClassTicketVo;

/**
 * 电子公交票
 */
public class ElectronicTicketActivity extends BaseActivity {

    @ViewInject(R.id.eticket_iv)
    private ImageView eTicketIv;
    @ViewInject(R.id.carNo_tv)
    private TextView carNoTv;
    @ViewInject(R.id.date_tv)
    private TextView dateTv;
    @ViewInject(R.id.startSiteName_tv)
    private TextView startSiteTv;
    @ViewInject(R.id.endSiteName_tv)
    private TextView endSiteTv;
    @ViewInject(R.id.time_tv)
    private TextView timeTv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 如果窗口包含自定义标题不可以使用这一行代码
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Window features must be requested before content is set, so the title removal has to
        // stay above this call.
        setContentView(R.layout.mod_my_e_ticket);
        // Injection fills the @ViewInject fields from the layout just set, so it must follow
        // setContentView and precede init, which uses them.
        ViewUtils.inject(this);
        init();
    }

    /**
     * 初始化信息
     */
    private void init() {
        WindowManager m = getWindowManager();
        Display d = m.getDefaultDisplay();  //为获取屏幕宽、高
        WindowManager.LayoutParams p = getWindow()
                .getAttributes();  //获取对话框当前的参数值
        // For a 1080x1920 display this gives a 972x1152 window, the size the image below is
        // derived from.
        p.height = (int) (d.getHeight() * 0.6);   //高度设置为屏幕的0.6
        p.width = (int) (d.getWidth() * 0.9);    //宽度设置为屏幕的0.9
        getWindow().setAttributes(p);     //设置生效
        getWindow().setGravity(Gravity.CENTER);
        // The ticket image spans the window width at a fifth of it in height, e.g. 972 wide gives
        // 194 high.
        eTicketIv.setLayoutParams(new LinearLayout.LayoutParams(p.width, p.width/5));
        Intent intent = getIntent();

        if (intent != null) {
            ClassTicketVo classTicketVo = (ClassTicketVo) intent.getExtras().getSerializable("classTicketVo");
            if (classTicketVo != null) {
                // The drawable name is built from the ticket's color, e.g. a color of 3 looks up
                // mod_ticket_color_3; an unknown name yields 0, which leaves the image with no
                // background.
                int drawableId = getResources().getIdentifier("mod_ticket_color_" + classTicketVo.getColor(), "drawable", getPackageName());

                eTicketIv.setBackgroundResource(drawableId);
                carNoTv.setText(classTicketVo.getCarNo());
                dateTv.setText(classTicketVo.getTicketDate());
                startSiteTv.setText(classTicketVo.getTicketStartSite());
                endSiteTv.setText(classTicketVo.getTicketEndSite());
                timeTv.setText(classTicketVo.getTicketStartTime());
            }
        }
    }

    /**
     * xUtils binds this handler during ViewUtils.inject, so the back view must exist in the
     * layout.
     */
    @OnClick(R.id.back_header_menu_left)
    private void closeActivity(View view) {
        finish();
    }
}
