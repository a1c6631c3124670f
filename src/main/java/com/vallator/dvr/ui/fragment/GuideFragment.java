/*
 * Shows one guide page. The fragment is built with a GuideItem and keeps it in its arguments; when
 * its view is created it reads the item back and fills an image and three text views with the
 * item's image resource, title, subtitle and description.
 */
package com.vallator.dvr.ui.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.vallator.dvr.BaseFragment;
import com.vallator.dvr.R;
import com.vallator.dvr.bean.GuideItem;

public class GuideFragment extends BaseFragment {
    @Bind(R.id.iv)
    ImageView iv;
    @Bind(R.id.tv)
    TextView tv;
    @Bind(R.id.tv2)
    TextView tv2;
    @Bind(R.id.tv3)
    TextView tv3;

    private GuideItem page;
    private Context context;

    // 系统重建页面时用无参构造，页面内容从 arguments 取回
    public GuideFragment() {
    }

    /**
     * The page goes into arguments as a Serializable so that a rebuild through the no-argument
     * constructor can recover it, which means GuideItem must be Serializable.
     */
    public GuideFragment(Context context, GuideItem page) {
        this.context=context;
        this.page = page;
        Bundle args = new Bundle();
        args.putSerializable("page", page);
        setArguments(args);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_guide2, container, false);
        ButterKnife.bind(this, view);
        // The page is always read from arguments, even when the field is already set. This
        // requires an arguments bundle holding a non-null page, and the four views are filled
        // straight from it.
        page = (GuideItem) getArguments().getSerializable("page");
        iv.setImageResource(page.getImageResId());
        tv.setText(page.getTitle());
        tv2.setText(page.getSubtitle());
        tv3.setText(page.getDescription());

        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        ButterKnife.unbind(this);

    }


}
