/*
 * Background job worker whose static helper turns a list of names into a readable, localized
 * phrase. The other members are a job id constant and a destroy hook that only calls the
 * superclass.
 */
package ru.jalvatra.tapk.common;

import android.content.Context;

import jobs.JobWorker;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import ru.jalvatra.tapk.R;

public class YourBackgroundService extends JobWorker {

	public static final int jobId = 0;

	/**
	 * Elements must be CharSequence, or the cast throws. An empty list gives "" and one name gives
	 * itself. Four or more give the first three plus the "and others" string. Two or three get the
	 * "and" string before the last name, e.g. ["A","B"] joins to "A, B" and becomes "A " + and + "
	 * B".
	 */
	public static String joinNames(final Context context, final ArrayList arrayList) {

		final int size = arrayList.size();
		String result;

		if (size >= 4) {

			final List<String> sublist = arrayList.subList(0, 3);
			String result2 = "";
			final StringBuilder sb = new StringBuilder();

			for (Iterator it = sublist.iterator(); it.hasNext(); ) {

				sb.append((CharSequence) it.next());
				if (it.hasNext()) {
					sb.append(", ");
				}

				result2 = sb.toString();
			}

			result = result2 + ", " + context.getString(R.string.updater_and_others);

		}
		else {

			String result3 = "";
			final StringBuilder sb2 = new StringBuilder();

			for (Iterator it2 = arrayList.iterator(); it2.hasNext(); ) {

				sb2.append((CharSequence) it2.next());
				if (it2.hasNext()) {
					sb2.append(", ");
				}

				result3 = sb2.toString();
			}

			if (size > 1) {

				// lastIndexOf finds the final separator; the second substring starts one past it,
				// keeping its space.
				final int orderDownloadAll = result3.lastIndexOf(", ");
				result3 = result3.substring(0, orderDownloadAll) + " " + context.getString(
						R.string.updater_and) + result3.substring(orderDownloadAll + 1);
			}

			result = result3;
		}

		return result;
	}

	@Override
	public final void onDestroy() {

		super.onDestroy();

		Context context = getApplicationContext();
	}

}
