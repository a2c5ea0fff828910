/*
 * Full-screen dimmed popup that lists CouldTypeBean items in a ListView through CouldTypeAdapter.
 * Item clicks reported by the adapter are forwarded as the row position to the ChooseTypeListener.
 * A tap on the root view where no child handles the click dismisses the popup.
 */
package com.xc.hdscreen.ui.dialog;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.xc.hdscreen.bean.CouldTypeBean;
import com.xc.hdscreen.isenplus.R;
import com.xc.hdscreen.ui.adapter.CouldTypeAdapter;

import java.util.List;

public class ChooseDetailCouldTypePop extends PopupWindow {

    private TextView popTitle;
    private ListView detailTypeLv;
    private Context context;
    private CouldTypeAdapter couldTypeAdapter;
    private ChooseTypeListener chooseTypeListener;

    /**
     * type receives the adapter's row position, not a field of the bean.
     */
    public interface ChooseTypeListener {
        void isCouldTypeChoose(int type);
    }

    public ChooseDetailCouldTypePop(Context context, List<CouldTypeBean> couldTypeBeen) {
        super(context);
        View rootViews = ((LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
                R.layout.pop_detail_could_type, null);

        this.context = context;
        popTitle = (TextView) rootViews.findViewById(R.id.pop_title);
        detailTypeLv = (ListView) rootViews.findViewById(R.id.detail_type_lv);
        couldTypeAdapter = new CouldTypeAdapter(context, couldTypeBeen);
        // The listener is called without a null check, so setChooseTypeListener must come before
        // any item can be tapped; the popup stays open after a choice.
        couldTypeAdapter.setOnItemTypeClickListener(new CouldTypeAdapter.OnItemTypeClickListener() {
            @Override
            public void onItemTypeClick(View view, int position) {
                chooseTypeListener.isCouldTypeChoose(position);
            }
        });
        detailTypeLv.setAdapter(couldTypeAdapter);
        setContentView(rootViews);

        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        setFocusable(true);
        setOutsideTouchable(true);
        // 0x80000000 is ARGB black at half alpha, which dims the screen behind the list.
        setBackgroundDrawable(new ColorDrawable(0x80000000));
        // Children that handle their own clicks don't pass them here, so only taps on uncovered
        // parts of the root dismiss.
        rootViews.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isShowing()) {
                    dismiss();
                }
            }
        });
    }

    public void setChooseTypeListener(ChooseTypeListener listener) {
        this.chooseTypeListener = listener;
    }


}
