/*
 * Shows a bottom sheet with a three-column grid of the actions that ActionListFactory gives for
 * one Item. On a tap it passes that action and the Item to a listener, then closes. The item and
 * listener arrive through the two-argument constructor, which also stores the item in the
 * arguments so that a rebuilt sheet can still find it.
 */
package tech.belnetro.abrino.sync.fileDetails;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.design.widget.BottomSheetDialogFragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;
import butterknife.ButterKnife;

import java.util.List;

import tech.belnetro.abrino.sync.R;
import tech.belnetro.abrino.sync.general.adapters.ActionAdapter;
import tech.belnetro.abrino.sync.general.classes.Action;
import tech.belnetro.abrino.sync.general.classes.Item;
import tech.belnetro.abrino.sync.general.touch.RecyclerTouchListener;
import tech.belnetro.abrino.sync.general.utils.ActionListFactory;

public class ActionOnItemBottomSheetDialog extends BottomSheetDialogFragment {

    private Item item;

    public interface OnActionSelectedListener {
        public void onActionSelected(Action action, Item item);
    }

    private OnActionSelectedListener listener;
    private List<Action> actions;

    @BindView(R.id.action_recycler_view)
    protected RecyclerView rclActions;

    /**
     * The system uses this constructor when it recreates the sheet; onViewCreated then takes the
     * item from the arguments and the host activity as the listener.
     */
    @SuppressLint("ValidFragment")
    public ActionOnItemBottomSheetDialog() {
    }

    @SuppressLint("ValidFragment")
    public ActionOnItemBottomSheetDialog(Item item, OnActionSelectedListener listener) {
        this.item = item;
        this.listener = listener;
        Bundle arguments = new Bundle();
        // The key "item" must match the one onViewCreated reads back.
        arguments.putSerializable("item", item);
        setArguments(arguments);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.file_detail_bottom_sheet_dialog, null);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ButterKnife.bind(this, view);

        rclActions.setLayoutManager(new GridLayoutManager(getContext(), 3));

        if (item == null) {
            item = (Item) getArguments().getSerializable("item");
            // The cast throws ClassCastException if the host activity does not implement
            // OnActionSelectedListener.
            listener = (OnActionSelectedListener) getActivity();
        }
        // The list is kept in a field because click positions index into it; it must be the same
        // list the adapter displays.
        actions = ActionListFactory.getActionListOnItemDetails(item);

        final ActionAdapter adapter = new ActionAdapter(actions, R.layout.adapter_grid_action_item);
        rclActions.setAdapter(adapter);

        rclActions.addOnItemTouchListener(new RecyclerTouchListener(getContext(), new RecyclerTouchListener.TouchActionListener() {
            @Override
            public void onItemClick(View view, int position) {
                // The listener may be null. The sheet dismisses after every tap either way, and
                // long clicks do nothing.
                if (listener != null) {
                    listener.onActionSelected(actions.get(position), item);
                }
                dismiss();
            }

            @Override
            public void onItemLongClick(View view, int position) {

            }
        }));

    }
}
