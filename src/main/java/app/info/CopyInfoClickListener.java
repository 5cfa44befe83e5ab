package app.info;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.view.View;

import java.util.List;

import ru.jalvatra.tapk.R;
import ru.jalvatra.tapk.ui.activities.info.AboutSystemActivity;

/**
 * Слушатель нажатий для кнопок в {@link AboutSystemActivity}.
 *
 * <p>Действие зависит от значения {@code type}.
 *
 * <p>Используется в качестве {@link View.OnClickListener} для кнопок в интерфейсе.
 */
public final class CopyInfoClickListener implements View.OnClickListener {

    public final AboutSystemActivity activity;
    public final int type;

    /**
     * Создаёт новый слушатель нажатий.
     *
     * @param activity активность, для которой выполняется действие
     * @param type     тип действия: {@code 0} или любое другое значение для копирования информации
     */
    public CopyInfoClickListener(final AboutSystemActivity activity, final int type) {
        this.type = type;
        this.activity = activity;
    }

    /**
     * Обрабатывает нажатие на кнопку и выполняет соответствующее действие.
     *
     * <p>Если {@code type == 0}, вызывается {@code activity.getOnBackPressedDispatcher().onBackPressed()},
     * в противном случае версия приложения и информация о системе копируются в буфер обмена.
     *
     * @param v представление, на котором произошёл клик
     */
    @Override
    public void onClick(View v) {
        switch (type) {
            // Only type 0 takes this branch. Every other value, negatives included, copies the
            // report to the clipboard.
            case 0 -> activity.getOnBackPressedDispatcher().onBackPressed();
            default -> {
                String info = activity.getString(R.string.app_name_full) + " 1.9.3 (7592)\n\n";

                // Добавляем подробную информацию о системе
                StringBuilder builder = new StringBuilder().append(info);
                // If the adapter or its data is null, only the app name and version line are
                // copied.
                if (activity.adapter != null && activity.adapter.data != null) {
                    // Each block becomes its title, then one "label: value" line per field, then a
                    // blank line before the next block.
                    for (CertificateBlock block : (List<CertificateBlock>) activity.adapter.data) {
                        builder.append(block.title).append(":\n");
                        for (CertificateField field : block.fields) {
                            builder.append(field.label)
                                    .append(": ")
                                    .append(field.value)
                                    .append("\n");
                        }
                        builder.append("\n");
                    }
                }
                // trim drops the trailing blank line after the last block, or after the header
                // when no blocks were added.
                info = builder.toString().trim();
                ((ClipboardManager) activity.getSystemService(
                        Context.CLIPBOARD_SERVICE
                )).setPrimaryClip(
                        ClipData.newPlainText(activity.getString(R.string.app_name), info)
                );
            }
        }
    }
}
