/*
 * Binds the shared task list to rows and sorts finished tasks under sticky date headers. Each row
 * is filled by a RecentTaskViewHolder that receives the activity's click listener. Queued and
 * running tasks get header id 0 and blank text. Finished tasks are grouped by creation time into
 * today, this month, this year or older. getHeaderId and getHeaderView test the same branches in
 * the same order, so a change to one must be made in the other.
 */
package tech.belnetro.abrino.sync.recenttask.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.Calendar;
import java.util.List;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

import tech.belnetro.abrino.sync.R;
import tech.belnetro.abrino.sync.recenttask.adapter.viewHolder.RecentTaskViewHolder;
import tech.belnetro.abrino.sync.recenttask.model.TaskRecord;
import tech.belnetro.abrino.sync.recenttask.model.TaskState;

public class TaskListAdapter extends BaseAdapter implements  StickyListHeadersAdapter {
    private LayoutInflater inflater;
    /**
     * Stored as given; the owner edits it in place and calls notifyDataSetChanged.
     */
    private List<TaskRecord> items;
    private Context context;
    private View.OnClickListener clickListener;

    public TaskListAdapter(Context c, List<TaskRecord> t,View.OnClickListener clickListener) {
        inflater = LayoutInflater.from(c);
        items = t;
        context = c;
        this.clickListener = clickListener;
    }
    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int i) {
        return items.get(i);
    }

    @Override
    public long getItemId(int i) {
        // Row ids are just positions, so they change when the list is rebuilt.
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup parent) {
        RecentTaskViewHolder holder;
        // Only views that carry a RecentTaskViewHolder tag are reused; any other view is inflated
        // fresh.
        if (view != null && view.getTag() instanceof RecentTaskViewHolder) {
            holder = (RecentTaskViewHolder) view.getTag();
        } else {
            view = inflater.inflate(R.layout.adapter_recent_task_item, parent, false);
            holder = new RecentTaskViewHolder(view);
            view.setTag(holder);
        }
        holder.bind(items.get(i) , clickListener , context);
        return view;
    }

    @Override
    public View getHeaderView(int i, View view, ViewGroup recyclerView) {
        TaskListAdapter.HeaderHolder headerHolder;
        if (view == null) {
            headerHolder = new HeaderHolder();
            view = inflater.inflate(R.layout.adapter_recent_task_header, recyclerView, false);
            headerHolder.titleView = (TextView) view.findViewById(R.id.text);
            view.setTag(headerHolder);
        } else {
            headerHolder = (HeaderHolder) view.getTag();
        }
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(items.get(i).getCreatedAt());
        String txt = "";
        if (items.get(i).getStatus()!= TaskState.DOING.getCode() && items.get(i).getStatus()!= TaskState.NOT_START.getCode()) {
            boolean sameYear = Calendar.getInstance().get(Calendar.YEAR) == c.get(Calendar.YEAR);
            // The year test comes first because DAY_OF_YEAR repeats each year. A task made on day
            // 40 of last year, viewed on day 40 of this year, falls through to "older".
            if (sameYear && Calendar.getInstance().get(Calendar.DAY_OF_YEAR) == c.get(Calendar.DAY_OF_YEAR)) {
                txt = context.getString(R.string.today);
            } else if (sameYear && Calendar.getInstance().get(Calendar.MONTH) == c.get(Calendar.MONTH)) {
                txt = context.getString(R.string.month);
            } else if (sameYear) {
                txt = context.getString(R.string.year);
            } else {
                txt = context.getString(R.string.older);

            }
        }
        headerHolder.titleView.setText(txt);
        return view;
    }

    @Override
    public long getHeaderId(int i) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(items.get(i).getCreatedAt());
        long result =0 ;
        // Returns 0 for pending or running, 1 for today, 2 for this month, 3 for this year and 4
        // for older. The day test runs before the month test, so a task from today gets 1, not 2.
        if (items.get(i).getStatus()!= TaskState.DOING.getCode() && items.get(i).getStatus()!= TaskState.NOT_START.getCode()) {
            boolean sameYear = Calendar.getInstance().get(Calendar.YEAR) == c.get(Calendar.YEAR);
            if (sameYear && Calendar.getInstance().get(Calendar.DAY_OF_YEAR) == c.get(Calendar.DAY_OF_YEAR)) {
                result = 1;
            } else if (sameYear && Calendar.getInstance().get(Calendar.MONTH) == c.get(Calendar.MONTH)) {
                result = 2;
            } else if (sameYear) {
                result = 3;
            } else {
                result =4;
            }
        }
        return result;
    }

    class HeaderHolder {
        TextView titleView;
    }
}
