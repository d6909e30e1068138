/*
 * Shows the full text of one agreement, fetched as HTML and rendered into a TextView together with
 * its remote images. onCreate reads the agreement type and title from the fragment arguments.
 * onCreateView builds the sized layout and then calls loadData, which asks the register model for
 * the protocol on the shared single-thread executor. When the returned status is 1, loadHtmlText
 * parses the HTML on a separate worker thread, downloading each image, and hands the finished text
 * to mHandler, which sets it on the TextView. The back button hands control back to the hosting
 * activity.
 */
package com.example.universalsdk.User.Register.UI;

import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.RequiresApi;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.example.universalsdk.Common.CommonStatus;
import com.example.universalsdk.Resource.MResource;
import com.example.universalsdk.UniversalActivity;
import com.example.universalsdk.User.Register.Mapper.ProtocolMapper;
import com.example.universalsdk.User.Register.Model.Impl.RegisterModelImpl;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Objects;

public class AgreementFullView extends Fragment {
    private int type;
    private String title;

    private TextView contentTextView;
    /**
     * A Handler created with no Looper argument binds to the looper of the thread that builds the
     * fragment, so handleMessage sets the text on that thread rather than on the worker that
     * parsed the HTML; the target view travels in msg.obj and the text under the "data" key.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            CharSequence text = msg.getData().getCharSequence("data");
            TextView tv = (TextView) msg.obj;
            tv.setText(text);
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments, type stays 0 and title stays null, and that 0 is what loadData passes
        // to the model.
        if (getArguments() != null) {
            // 这里获取传递过来过来的参数。
            type = getArguments().getInt("type");
            title = getArguments().getString("title");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(MResource.getIdByName(getContext(), "layout", "fragment_agreement_full_view"), container, false);
        // The root is forced to the shared universal width and height instead of the inflated
        // layout's own size.
        view.getLayoutParams().width = CommonStatus.getInstance().universalWidth;
        view.getLayoutParams().height = CommonStatus.getInstance().universalHeight;

        TextView agreementDetailTitle = view.findViewById(MResource.getIdByName(getContext(), "id", "agreement_detail_title"));
        agreementDetailTitle.setTextSize(TypedValue.COMPLEX_UNIT_DIP, CommonStatus.getInstance().getTextSize(19));
        agreementDetailTitle.setText(this.title);
        this.contentTextView = view.findViewById(MResource.getIdByName(getContext(), "id", "agreementFull_content"));
        this.contentTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, CommonStatus.getInstance().getTextSize(13));



        //设置监听器点击事件
        final Button backButton = view.findViewById(MResource.getIdByName(getContext(), "id", "agreementFull_backButton"));
        backButton.setOnClickListener(new View.OnClickListener() {
            @RequiresApi(api = Build.VERSION_CODES.KITKAT)
            @Override
            public void onClick(View v) {
                ((UniversalActivity) Objects.requireNonNull(getActivity())).agreementViewBack();
            }
        });
        // Loading starts only after contentTextView has been assigned above, because the
        // background task reads that field.
        this.loadData();

        return view;
    }


    public void loadHtmlText(final TextView textView, final String html) {
        // Posting to the view delays the work until the view has been laid out, so
        // getMeasuredWidth returns the real width used to cap image size instead of 0.
        textView.post(new Runnable() {
            @Override
            public void run() {
                final int screenWidth = textView.getMeasuredWidth();
                final Message message = Message.obtain();
                message.obj = textView;
                final Bundle bundle = new Bundle();
                //使用多线程进行异步加载图片
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // Html.fromHtml calls this once per img tag on the worker thread, so each
                        // network fetch blocks parsing but not the thread that owns the views.
                        Html.ImageGetter imgGetter = new Html.ImageGetter() {
                            @Override
                            public Drawable getDrawable(String source) {
                                InputStream is = null;
                                Drawable drawable =null;
                                try {
                                    is = (InputStream) new URL(source).getContent();
                                    drawable = Drawable.createFromStream(is, "src");
                                    // An undecodable stream yields null, and returning null makes
                                    // fromHtml draw no image for that tag.
                                    if (drawable == null) {
                                        return null;
                                    }
                                    // Images are scaled to 13 times their intrinsic size; for
                                    // example 40x20 becomes 520x260, and with a measured width of
                                    // 400 the overflow branch below rescales it to 400x200 (rate
                                    // 2.0), which keeps the aspect ratio.
                                    final int drawableWidth = 13*drawable.getIntrinsicWidth();
                                    final int drawableHeight = 13*drawable.getIntrinsicHeight();
                                    drawable.setBounds(0, 0, drawableWidth, drawableHeight);
                                    boolean sizeOverflow = drawableWidth > screenWidth;
                                    // The height check keeps the division below from running with
                                    // a zero denominator; both operands of & are evaluated.
                                    if (sizeOverflow & drawableHeight!=0) {
                                        float rate = drawableWidth / (float) drawableHeight;
                                        drawable.setBounds(0, 0, screenWidth, (int) (screenWidth / rate));
                                    }
                                } catch (MalformedURLException e) {
                                    return null;
                                } catch (IOException e) {
                                    return null;
                                }finally {
                                    if(is != null){
                                        try {
                                            is.close();
                                        } catch (IOException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }
                                return drawable;
                            }
                        };

                        CharSequence charSequence = Html.fromHtml(html, imgGetter, null);
                        // message and bundle were created on the posting thread before the worker
                        // started, and they are filled only here, once per call.
                        if (mHandler != null) {
                            bundle.putCharSequence("data", charSequence);
                            message.setData(bundle);
                            mHandler.sendMessage(message);
                        }
                    }
                }).start();
            }
        });
    }

    private void loadData(){
        CommonStatus.getInstance().singleThreadExecutor.execute(new Runnable() {
            @Override
            public void run() {
                RegisterModelImpl registerModel = new RegisterModelImpl();
                ProtocolMapper mapper = registerModel.getProtocolMapper(type);
                // Any status other than 1 leaves the content view empty, with nothing shown to the
                // user.
                if(mapper.getStatus()==1){
                    loadHtmlText(contentTextView, mapper.getData());
                }
            }
        });


    }




}
