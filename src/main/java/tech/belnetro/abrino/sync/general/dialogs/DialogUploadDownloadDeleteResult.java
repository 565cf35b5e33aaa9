/*
 * The constructor copies items and succeededIndices into the dialog's own lists. onCreate sizes
 * the window, hides Retry when nothing failed, and hands both lists to UploadDeleteResultAdapter.
 * Retry removes the succeeded entries before calling onRetry, so the listener receives only the
 * items that did not succeed.
 */
package tech.belnetro.abrino.sync.general.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;

import butterknife.BindView;
import butterknife.ButterKnife;

import java.util.ArrayList;
import java.util.List;

import tech.belnetro.abrino.sync.R;
import tech.belnetro.abrino.sync.general.adapters.UploadDeleteResultAdapter;
import tech.belnetro.abrino.sync.general.classes.Action;
import tech.belnetro.abrino.sync.general.classes.Item;
import tech.belnetro.abrino.sync.general.customView.CustomButtonView;
import tech.belnetro.abrino.sync.general.customView.CustomTextView;

/**
 * Shows how each item fared after an action. Retry hands the action, the items that did not
 * succeed and payload back to the listener.
 */
public class DialogUploadDownloadDeleteResult extends Dialog {
    @BindView(R.id.rclItems)
    RecyclerView rclItems;
    @BindView(R.id.txtActionName)
    CustomTextView txtActionName;
    @BindView(R.id.btnTryAgain)
    CustomButtonView btnRetry;
    @BindView(R.id.btnCancel)
    CustomButtonView btnCancel;

    List<Item> items = new ArrayList<>();
    /**
     * Positions in items that succeeded. Retry expects them in ascending order, without
     * duplicates, and each within range.
     */
    List<Integer> succeededIndices = new ArrayList<>();
    Action action;
    RetryListener listener;
    Object payload;

    public DialogUploadDownloadDeleteResult(Context context, Action action, List<Item> items, List<Integer> succeededIndices, Object payload, RetryListener listener) {
        super(context, R.style.Theme_Dialog);
        this.action = action;
        // Copied into new lists, so the removals made by Retry leave the caller's lists untouched.
        this.items.addAll(items);
        this.succeededIndices.addAll(succeededIndices);
        this.listener = listener;
        this.payload = payload;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_upload_download_delete_result);
        ButterKnife.bind(this);

        DisplayMetrics displayMetrics = getContext().getResources().getDisplayMetrics();
        // Uses 80% of the screen on each side. For example, a 1920-pixel height gives 1536.
        int height = (int) (displayMetrics.heightPixels * 0.8);
        int width = (int) (displayMetrics.widthPixels * 0.8);
        getWindow().setLayout(width, height);

        // Retry is hidden when the number of succeeded indices equals the number of items, for
        // example 3 of 3.
        if (succeededIndices.size() == items.size())
            btnRetry.setVisibility(View.GONE);

        rclItems.setLayoutManager(new LinearLayoutManager(getContext()));
        rclItems.setAdapter(new UploadDeleteResultAdapter(items, succeededIndices));
        btnRetry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Walks the indices from last to first so each removal leaves the earlier
                // positions unchanged. With items A, B, C, D and indices 0 and 2, it removes C and
                // then A, leaving B and D. The (int) cast selects remove by position rather than
                // remove by value.
                for (int i = succeededIndices.size() - 1; i >= 0; i--)
                    items.remove((int) succeededIndices.get(i));
                // The listener receives this pruned list itself, not a copy.
                listener.onRetry(action, items, payload);
                dismiss();
            }
        });
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        txtActionName.setText(action.getTitle());
    }

    public interface RetryListener {
        void onRetry(Action action, List<Item> items, Object payload);
    }
}
