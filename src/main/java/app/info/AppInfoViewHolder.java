package app.info;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import ru.jalvatra.tapk.R;

/**
 * ViewHolder с логотипом, названием и кодовым именем приложения.
 */
public final class AppInfoViewHolder extends RecyclerView.ViewHolder {

    /**
     * Иконка/логотип приложения.
     */
    @NonNull
    public final ImageView logo;

    /**
     * Название приложения.
     */
    @NonNull
    public final TextView appName;

    /**
     * Кодовое имя приложения.
     */
    @NonNull
    public final TextView appCodename;

    /**
     * Создает новый экземпляр ViewHolder для информации о приложении.
     *
     * @param v View, содержащая элементы интерфейса для отображения информации о приложении
     */
    public AppInfoViewHolder(@NonNull View v) {
        super(v);
        // Views are looked up once here, so binding never repeats findViewById. The layout passed
        // in must contain the logo, appname and appcodename ids for these @NonNull fields to hold.
        logo = v.findViewById(R.id.logo);
        appName = v.findViewById(R.id.appname);
        appCodename = v.findViewById(R.id.appcodename);
    }

}
