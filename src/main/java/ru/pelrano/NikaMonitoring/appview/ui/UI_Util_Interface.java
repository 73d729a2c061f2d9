package ru.pelrano.NikaMonitoring.appview.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import ru.pelrano.NikaMonitoring.NikaApplication;
import ru.pelrano.NikaMonitoring.R;
import ru.pelrano.NikaMonitoring.appview.register.UiUtil;
import ru.pelrano.NikaMonitoring.controller.provider.NikaProvider;
import ru.pelrano.NikaMonitoring.controller.rest_api.ApiManager;
import ru.pelrano.NikaMonitoring.controller.util.DateParser;
import ru.pelrano.NikaMonitoring.controller.util.InvalidDateException;
import ru.pelrano.NikaMonitoring.model.model_db.Cache;
import ru.pelrano.NikaMonitoring.model.model_db.Vehicle;
import ru.pelrano.NikaMonitoring.model.models.Command;
import ru.pelrano.NikaMonitoring.model.models.PicturePhotoVehicle;

/**
 * Общие действия со списками и окнами объектов: ожидание результата запроса местоположения,
 * анимация кнопки обновления и картинка объекта.
 */
public class UI_Util_Interface {

    private static final String ASK_POSITION = "AskPosition";
    private static final String COMPLETED = "Completed";

    /**
     * Проверить результат запроса местоположения объекта. Пока запрос выполняется, кнопка
     * обновления (может быть null) крутится; когда и команда из кэша, и команда объекта выполнены,
     * показывается результат и запись кэша удаляется.
     */
    public static void checkCommandResult(Context context, Vehicle vehicle, ImageView refreshButton) {
        if (vehicle == null) {
            return;
        }
        Command cachedCommand = Cache.getCommandFromCache(context.getContentResolver(), vehicle.id, ASK_POSITION);
        Command command = vehicle.getMlpPositionCommand(context);

        if ((cachedCommand != null && !COMPLETED.equals(cachedCommand.status))
                || (command != null && !COMPLETED.equals(command.status))) {
            // Команда ещё выполняется
            if (refreshButton != null && !isAnimated(refreshButton)) {
                startAnimationImageView(refreshButton, context);
            }
        } else if (cachedCommand != null && command != null) {
            // Местоположение получено
            UiUtil.showWhereCommandResult(context, vehicle);
            String[] id = {Command.getCommandCacheId(vehicle.id, ASK_POSITION)};
            NikaApplication.getInstance().getContentResolver().delete(NikaProvider.CACHE_CONTENT_ID_URI_BASE, "_id=?", id);
            if (refreshButton != null) {
                refreshButton.clearAnimation();
            }
        } else if (refreshButton != null) {
            refreshButton.clearAnimation();
        }
    }

    private static boolean isAnimated(ImageView view) {
        Animation animation = view.getAnimation();
        return animation != null && animation.hasStarted() && !animation.hasEnded();
    }

    public static void startAnimationImageView(ImageView imageView, Context context) {
        if (imageView == null) {
            return;
        }
        imageView.startAnimation(AnimationUtils.loadAnimation(context, R.anim.refresh_circle));
    }

    /**
     * Картинка объекта: значок тревоги, иначе значок объекта (фото контакта или значок по типу),
     * а если у объекта есть снимки камеры - превью последнего снимка.
     */
    public static void drawPhotoPictureVehicle(ImageView imageView, Vehicle vehicle, Context context) {
        if (imageView == null) {
            return;
        }
        // The view may be reused by a list; a load started for an earlier row must not land here.
        Picasso.with(context).cancelRequest(imageView);
        if (vehicle == null) {
            imageView.setImageResource(R.drawable.ic_no_contact);
            return;
        }
        Bitmap icon = vehicle.isAlarmed()
                ? BitmapFactory.decodeResource(context.getResources(), R.drawable.alert)
                : vehicle.getVehicleIconBitmap(context.getResources());
        Bitmap circleIcon = icon != null ? UiUtil.createCircleBitmap(context, icon) : null;
        if (circleIcon != null) {
            imageView.setImageBitmap(circleIcon);
        } else {
            imageView.setImageResource(R.drawable.ic_no_contact);
        }

        String url = vehicle.isAlarmed() ? null : getLastPictureUrl(vehicle);
        if (url != null) {
            if (circleIcon != null) {
                Picasso.with(context).load(url).placeholder(new BitmapDrawable(context.getResources(), circleIcon)).into(imageView);
            } else {
                Picasso.with(context).load(url).into(imageView);
            }
        }
    }

    /**
     * Адрес превью последнего снимка, как у окна информации об объекте на карте; null без снимков.
     */
    private static String getLastPictureUrl(Vehicle vehicle) {
        ArrayList<PicturePhotoVehicle> pictures = vehicle.getPicturePhotoVehicle();
        if (pictures == null || pictures.size() == 0) {
            return null;
        }
        String date = pictures.get(pictures.size() - 1).getDateTime();
        if (date == null) {
            return null;
        }
        try {
            long logTime = DateParser.parse(date).getTime() / 1000;
            return ApiManager.URL_PICTURE_VEHICLE_INFO_WINDOW + "?a=getthumbnail&logTime=" + logTime
                    + "&objectId=" + vehicle.id + "&width=200&height=200";
        } catch (InvalidDateException e) {
            return null;
        }
    }
}
