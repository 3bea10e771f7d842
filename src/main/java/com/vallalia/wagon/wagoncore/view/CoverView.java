/*
 * Wraps a content view in a full-screen frame, optionally stacking an inflated title bar above it,
 * and overlays a small red label with the selected domain value when it is not a production value.
 * Title colors come from the bean through ParseColorTool and Color.parseColor, and any exception
 * falls back to white for the background or black for text. The back button only sends message 2
 * to the caller's Handler; what that message does is up to whoever owns the Handler.
 */
package com.vallalia.wagon.wagoncore.view;

import android.app.Activity;
import android.graphics.Color;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.vallalia.wagon.wagoncore.R;
import com.vallalia.wagon.wagoncore.config.TitleInfoBean;
import com.vallalia.wagon.wagoncore.data.SelectedDomainSave;
import com.vallalia.wagon.wagoncore.tool.ParseColorTool;

public class CoverView {
    public View getCoverView(Activity mActivity,View view,TitleInfoBean titleInfoBean,final Handler handler){
        FrameLayout frameLayout=new FrameLayout(mActivity);
        frameLayout.setLayoutParams(new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        // A null bean or a disabled one skips the title bar entirely and adds the content view
        // straight into the frame.
        if (titleInfoBean!=null&&titleInfoBean.enable){
            LinearLayout linearLayout=new LinearLayout(mActivity);
            ViewGroup.LayoutParams layoutParams=new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            linearLayout.setLayoutParams(layoutParams);
            linearLayout.setOrientation(LinearLayout.VERTICAL);
            // Inflated with a null parent, so the layout root's own size attributes are not
            // applied; the params built further down set it to full width and wrapped height
            // instead.
            View titleView = LayoutInflater.from(mActivity).inflate(
                    R.layout.layout_title, null);
            RelativeLayout relativeLayout = titleView.findViewById(R.id.background);
            try{
                relativeLayout.setBackgroundColor(Color.parseColor(ParseColorTool.parseColor(titleInfoBean.backgroundColor)));
            }catch (Exception e){
                e.printStackTrace();
                relativeLayout.setBackgroundColor(Color.WHITE);
            }
            Button button = titleView.findViewById(R.id.left);
            // Hiding uses INVISIBLE rather than GONE, so the button still keeps its space in the
            // title layout.
            if (titleInfoBean.backButtonVisible){
                try{
                    button.setTextColor(Color.parseColor(ParseColorTool.parseColor(titleInfoBean.color)));
                }catch (Exception e){
                    e.printStackTrace();
                    button.setTextColor(Color.BLACK);
                }
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (null != handler) {
                            // Message 2 is the only signal sent; with a null handler the button
                            // does nothing.
                            handler.sendEmptyMessage(2);
                        }
                    }
                });
            }else{
                button.setVisibility(View.INVISIBLE);
            }
            TextView textView = titleView.findViewById(R.id.title);
            try{
                // A parse failure falls back to black.
                textView.setTextColor(Color.parseColor(ParseColorTool.parseColor(titleInfoBean.color)));
            }catch (Exception e){
                e.printStackTrace();
                textView.setTextColor(Color.BLACK);
            }
            textView.setText(titleInfoBean.title);
            FrameLayout.LayoutParams params=new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            linearLayout.addView(titleView,params);
            // Added after the title with default linear params, so the content sits below the
            // title bar.
            linearLayout.addView(view);
            frameLayout.addView(linearLayout);
        }else{
            frameLayout.addView(view);
        }

        // Label the view with the selected domain when it is not production
        SelectedDomainSave manager=SelectedDomainSave.getInstance();
        String domainvalue=manager.getDomainValue();
        // Matching is exact and case-sensitive, so a value like "PRD" still shows the label, and
        // the value must be non-null for equals to be called on it.
        if(!domainvalue.equals("prd")&&!domainvalue.equals("prod")&&!domainvalue.equals("pro")){
            TextView textView=new TextView(mActivity);
            textView.setText(domainvalue);
            textView.setTextColor(Color.RED);
            textView.setTextSize(10);
            textView.setGravity(Gravity.RIGHT);
            textView.setPadding(10,10,10,10);
            // With no params given the label fills the frame, so RIGHT gravity puts the text in
            // the top-right corner, drawn over the content because it is added last.
            frameLayout.addView(textView);
        }
        return frameLayout;
    }
}
