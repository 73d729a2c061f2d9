package ru.pelrano.NikaMonitoring.appview.view_draw_custom;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import java.util.List;
import java.util.Set;

import ru.pelrano.NikaMonitoring.R;

/**
 * Adapter row 0 is a header without a checkbox, and rows 1..n map to all_items[0..n-1]. The
 * selected_items set is not copied, so checkbox changes edit the caller's set directly.
 */
public class CheckableSpinnerAdapter<T> extends BaseAdapter {
    private Context context;
    private List<SpinnerItem<T>> all_items;
    private Set<T> selected_items;
    private String headerText;

    public CheckableSpinnerAdapter(Context context,String headerText, List<SpinnerItem<T>> all_items, Set<T> selected_items)
    {
        this.context = context;
        this.headerText = headerText;
        this.all_items = all_items;
        this.selected_items= selected_items;
    }

    public int getCount() {

        // One extra row for the header, so an empty list still shows the header (count 1).
        return all_items.size() + 1;
    }

    public Object getItem(int i) {

        // Row 0 is the header and has no data item, so null is returned for it.
        if(i<1) return null;
        else return all_items.get(i-1);
    }

    public long getItemId(int position) {

        return 0; // у всех элементов один и тот же id
    }

    private class ViewHolder
    {
        private TextView mTextView;
        private CheckBox mCheckBox;

    }


    // для каждого элемента адаптер своя вью
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        // если вью нет, то создаём новое и кастомизируем
        if (convertView == null) {

            // Inflate with attachToRoot false, because the adapter view attaches the returned row
            // itself.
            convertView = LayoutInflater.from(context).inflate(R.layout.spinner_checkable_item, parent, false);

            holder = new ViewHolder();
            holder.mTextView = (TextView) convertView.findViewById(R.id.geozone_name_txt_field);
            holder.mCheckBox = (CheckBox) convertView.findViewById(R.id.checkbox);
            convertView.setTag(holder);
        }
        else
        {
            // если вью есть в конвертстыв - для переиспользуем для ускорения
            holder = (ViewHolder) convertView.getTag();
        }

        // A recycled view may have come from a data row, so the checkbox visibility is set in both
        // branches.
        if (position<1) { // если позиция первая
            holder.mCheckBox.setVisibility(View.GONE); // убираем чек
            holder.mCheckBox.setOnCheckedChangeListener(null);
            holder.mTextView.setOnClickListener(null);
            holder.mTextView.setClickable(false);
            holder.mTextView.setText(headerText); // задаём шапке адаптера текст
        }
        else
        {
            // Example: position 3 shows all_items[2].
            int position_h = position-1; // пересчитываем позицию, так как первую занимает шапка адаптера
            holder.mCheckBox.setVisibility(View.VISIBLE); // показываем чек
            String text = all_items.get(position_h).txt; // обращаемся к массиву с данными и достаём текст
            holder.mTextView.setText(text); // засовываем текст

            final T item = all_items.get(position_h).item; // засовываем тэг - нужно для возможности отслеживания выделения
            // Selection is tracked by the item value in the set, so items that are equal by
            // equals() share one checked state.
            boolean is_checked = selected_items.contains(item);// проверяем есть ли тэг в имеющихся выделенных

            // The old listener is cleared first, otherwise setChecked on a recycled row would fire
            // the previous row's listener and add or remove the wrong item.
            holder.mCheckBox.setOnCheckedChangeListener(null);// затычка от глюка - убираем слушатели перед задаванием свойств
            holder.mCheckBox.setChecked(is_checked);//  проверяем выделен или нет
            // если выделен - то добавляем тэг в коллекцию выделенных, если снят - то удаляем
            holder.mCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                    if(b)
                        selected_items.add(item);
                    else
                        selected_items.remove(item);
                }
            });

            // A tap on the text toggles the checkbox, and the toggle goes through the listener
            // above, so the set stays in step.
            holder.mTextView.setOnClickListener(new  View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    holder.mCheckBox.toggle();
                }
            });
        }
        return convertView;
    }

    // статический контейнер для данных - дженериковый тип
    public static class SpinnerItem<T>
    {
        private T item;
        private String txt;
        public SpinnerItem(T item, String txt)
        {
            this.item = item;
            this.txt = txt;
        }
    }
}
