/*
 * Bottom sheet that lists actions in a RecyclerView and reports which row was tapped. The caller
 * passes the action list, a title, a sourceId and an OnActionListener. onCreateView inflates the
 * layout, and onViewCreated binds the title and list and attaches a RecyclerTouchListener that
 * calls back into this sheet. onItemClick forwards the position together with sourceId, then
 * closes the sheet. Only the constructor with arguments fills the fields, so a sheet made by the
 * no-argument constructor closes itself as soon as its view is created.
 */
package tech.belnetro.abrino.sync.general.dialogs;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.support.design.widget.BottomSheetDialogFragment;
import android.support.v7.widget.LinearLayoutManager;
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
import tech.belnetro.abrino.sync.general.customView.CustomTextView;
import tech.belnetro.abrino.sync.general.touch.RecyclerTouchListener;

/**
 * Suppresses the lint check on the constructor with arguments, whose values would not survive the
 * framework re-creating the fragment.
 */
@SuppressLint("ValidFragment")
public class DialogActionOnFilesFolder extends BottomSheetDialogFragment implements RecyclerTouchListener.TouchActionListener {
    @BindView(R.id.txtTitle)
    CustomTextView txtTilte;
    @BindView(R.id.rclActions)
    RecyclerView rclActions;
    List<Action> actions;
    boolean multiSelect;
    /**
     * Passed back unchanged with every selection, so one listener can tell apart sheets opened
     * from different sources.
     */
    int sourceId;
    OnActionListener listener;
    String title;

    public DialogActionOnFilesFolder(Context context, List<Action> actions, int sourceId, String title, OnActionListener listener, boolean multiSelect) {
        this.actions = actions;
        this.sourceId = sourceId;
        this.title = title;
        this.listener = listener;
        this.multiSelect = multiSelect;
    }

    /** The framework re-creates a shown sheet through this after a rotation or a restore. */
    public DialogActionOnFilesFolder() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root_view = inflater.inflate(R.layout.dialog_action_on_file_folder, null);
        return root_view;
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // A re-created sheet has no actions or listener: it closes.
        if (actions == null) {
            dismiss();
            return;
        }
        ButterKnife.bind(this, view);
        txtTilte.setText(title);
        rclActions.setLayoutManager(new LinearLayoutManager(getContext()));
        // Each row comes from an Action in list order, so the position that reaches onItemClick
        // indexes directly into actions.
        rclActions.setAdapter(new ActionAdapter(actions, R.layout.adapter_action_item));
        rclActions.addOnItemTouchListener(new RecyclerTouchListener(getContext(), this));
    }


    /**
     * The listener is optional. Without one the callback is skipped, but dismiss() still runs after
     * every tap.
     */
    @Override
    public void onItemClick(View view, int position) {
        if (listener != null) {
            listener.onActionSelected(position, sourceId);
        }
        this.dismiss();
    }

    /**
     * Long presses are ignored and leave the sheet open.
     */
    @Override
    public void onItemLongClick(View view, int position) {

    }

    public interface OnActionListener {
        void onActionSelected(int position, int sourceId);
    }
}
