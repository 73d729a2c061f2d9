/*
 * Supplies the rows of a menu list, one per LeftSlideMenuItem in the shared list that is passed
 * in. getCount and getItem read that list directly, so changes to it show on the next redraw.
 * getView reuses a recycled row or inflates one, then finds the icon by drawable name and the
 * label through the R.string field of the same name.
 */
package ru.pelrano.NikaMonitoring.appview.menu;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.util.ArrayList;

import ru.pelrano.NikaMonitoring.R;
import ru.pelrano.NikaMonitoring.controller.util.FontManagerCustom;

public class LeftSlideMenuAdapter extends BaseAdapter{

    Context          context;
    LayoutInflater   leftSlidemenuAdapterInflater;
    ArrayList<LeftSlideMenuItem> leftSlideMenuItems;
    TextView         text_item_menu;
    ImageView        image_symbol_item_menu;

    public LeftSlideMenuAdapter(Context context, ArrayList<LeftSlideMenuItem> leftSlideMenuItems) {
        this.context                  = context;
        leftSlidemenuAdapterInflater  = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.leftSlideMenuItems       = leftSlideMenuItems;
    }

    @Override
    public int getCount() {
        return leftSlideMenuItems.size();
    }

    @Override
    public Object getItem(int position) {
        return leftSlideMenuItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so ids change whenever the list order changes.
        return position;
    }

    @Override
    public View getView(int position, View leftSlideMenuItemView, ViewGroup parent) {
        View view = leftSlideMenuItemView;
        if (view == null) {
            // attachToRoot is false because the list attaches the returned row itself.
            view = leftSlidemenuAdapterInflater.inflate(R.layout.adapter_item_menu, parent, false);
        }
        LeftSlideMenuItem leftSlideMenuItem = getLeftSlideMenuItem(position);
        // These fields are overwritten on every bind, so they only ever hold the views of the last
        // row drawn.
        image_symbol_item_menu = (ImageView) view.findViewById(R.id.iv_item_menu);
        text_item_menu = (TextView)view.findViewById(R.id.tv_item_menu);
        if (FontManagerCustom.instanceFontManagerCustom().getFontSoftBold() != null) {
            text_item_menu.setTypeface(FontManagerCustom.instanceFontManagerCustom().getFontSoftRegular());
        }
        // getIdentifier returns 0 when no drawable has that name, and loading id 0 then throws
        // Resources.NotFoundException.
        int identifier = context.getResources().getIdentifier(leftSlideMenuItem.getImage_refer_item_menu(), "drawable", context.getPackageName());
        Drawable drawable;
        // Both branches load the same drawable by id; only the API used differs by SDK level.
        if (Build.VERSION.SDK_INT >= 21) {
            drawable = ContextCompat.getDrawable(context, identifier);
        }
        else
        {
            drawable = context.getResources().getDrawable(identifier);
        }
        image_symbol_item_menu.setImageDrawable(drawable);
        try {
            // the item name is the name of a string resource, looked up by reflection
            Field field2 = R.string.class.getField(leftSlideMenuItem.getName_item_menu());
            // The R.string fields are static, so the instance argument is null.
            int stringId = field2.getInt(null);
            text_item_menu.setText(context.getResources().getString(stringId));
        } catch (IllegalAccessException e) {
            // On a missing or inaccessible name, only a stack trace is printed and the label keeps
            // the text it already had.
            e.printStackTrace();
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        }
        return view;
    }

    protected LeftSlideMenuItem getLeftSlideMenuItem(int position) {
        // The cast is safe as long as the list only holds LeftSlideMenuItem, which its type
        // enforces.
        return (LeftSlideMenuItem) getItem(position);
    }


}
