/*
 * Implements many unrelated library callbacks on one class: media source setup, a Glide
 * model-loader factory and GIF encoder, a view-model factory, a preference summary,
 * profile-installer logging, card padding, signature matching and filter creation. The kind field
 * is fixed at construction, and only the two media setup methods read it. They use it to choose
 * between asset-descriptor and parcel-descriptor sources. initialize creates one shared
 * mainInstance under a class lock. Signature checks wrap the package's single signature in a
 * ByteCertificate and compare it with KnownCertificates entries through CertificateData.equals.
 */
package app.common;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.content.res.AssetFileDescriptor;
import android.media.MediaExtractor;
import android.media.MediaMetadataRetriever;
import android.os.ParcelFileDescriptor;
import android.text.Editable;
import android.text.Selection;
import android.text.TextUtils;
import android.util.Log;
import android.view.inputmethod.InputConnection;

import androidx.cardview.widget.CardView;
import androidx.emoji2.text.c0_2;
import androidx.emoji2.text.v_2;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.viewmodel.CreationExtras;
import androidx.preference.EditTextPreference;
import androidx.preference.Preference;
import androidx.profileinstaller.ProfileInstaller;

import card.CardViewDelegate;
import card.RoundRectDrawable;
import card.ShadowMath;

import com.bumptech.glide.load.Key;
import com.bumptech.glide.load.Option;
import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.MultiModelLoaderFactory;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.util.ByteBufferUtil;

import decode.Decoder;

import encode.EncoderProvider;
import encode.ResourceSink;

import filter.SingleChoiceFilter;
import filter.SortFilter;

import internal.Checks;

import model.ModelLoaderFactory;
import model.ResourceLoader;

import resource.Releasable;
import resource.Resource;

import viewmodel.EmptyViewModel;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;

import ru.jalvatra.tapk.R;
import ru.jalvatra.tapk.flexfilter.applier.CustomFilter;
import ru.jalvatra.tapk.flexfilter.builtin.BuiltinFilterFactories;
import ru.jalvatra.tapk.flexfilter.builtin.DefaultCustomFilterFactory;
import ru.jalvatra.tapk.flexfilter.builtin.filter.singlechoice.SingleChoiceFilterConfig;
import ru.jalvatra.tapk.flexfilter.builtin.filter.sort.SortFilterConfig;
import ru.jalvatra.tapk.flexfilter.config.core.FilterConfig;

public class AppServices implements com.bumptech.glide.manager.n_2, ResourceSink, Option.CacheKeyUpdater, ViewModelProvider.Factory,
	ProfileInstaller.DiagnosticsCallback, ModelLoaderFactory, Releasable, Decoder, Preference.SummaryProvider, DefaultCustomFilterFactory, EncoderProvider {
	
	/**
	 * Read by initRetriever and initExtractor: 23 means the source is an AssetFileDescriptor, and
	 * any other value means a ParcelFileDescriptor.
	 */
	public final int kind;
	
	/**
	 * Set once by initialize and not replaced afterwards.
	 */
	public static AppServices mainInstance;
	
	public static AppServices altInstance;
	
	public static AppServices otherInstance;
	
	public static volatile AppServices cachedInstance;
	
	public AppServices(int kind) {
		this.kind = kind;
	}
	
	public AppServices(String name) {
		// Fixes kind at 29, so the media methods take the ParcelFileDescriptor path.
		kind = 29;
	}
	
	public static void initialize(Context context) {
		Checks.checkNotNull(context);
		// The null check sits inside the class lock, so AppConstants.setup and instance creation
		// run at most once even with concurrent callers. AppConstants.setup runs before
		// mainInstance is published.
		synchronized(AppServices.class) {
			if(mainInstance == null) {
				AppConstants.setup(context);
				AppServices newInstance = new AppServices(0);
				context.getApplicationContext();
				mainInstance = newInstance;
			}
		}
	}
	
	@Override
	public void onClose(Resource resource, boolean bl) {
		
	}
	
	@Override
	public boolean onOpen(Resource resource) {
		return false;
	}
	
	@Override
	public void put(Key key, v_2 resource) {
		
	}
	
	@Override
	public File get(Key key) {
		// Always null, so no cached file is found for any key.
		return null;
	}
	
	@Override
	public void update(byte[] bytes, Object data, MessageDigest digest) {
		
	}
	
	@Override
	public void initRetriever(MediaMetadataRetriever retriever, Object source) {
		switch(kind) {
			case 23: {
				// An asset descriptor can point into a larger file, so the start offset and length
				// limit reading to the asset's own bytes.
				AssetFileDescriptor afd = (AssetFileDescriptor)source;
				retriever.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
				break;
			}
			default: {
				// Every other kind casts source to ParcelFileDescriptor; any other source type
				// throws ClassCastException.
				retriever.setDataSource(((ParcelFileDescriptor)source).getFileDescriptor());
			}
		}
	}
	
	@Override
	public void initExtractor(MediaExtractor extractor, Object source) throws IOException {
		switch(kind) {
			case 23: {
				AssetFileDescriptor afd = (AssetFileDescriptor)source;
				extractor.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
				break;
			}
			default: {
				extractor.setDataSource(((ParcelFileDescriptor)source).getFileDescriptor());
			}
		}
	}
	
	@Override
	public int getEncodeStrategy(Options options) {
		return 1;
	}
	
	@Override
	public ViewModel create(Class cls) {
		// Ignores the requested class and returns an EmptyViewModel for every request.
		return new EmptyViewModel();
	}
	
	@Override
	public ViewModel create(Class aClass, CreationExtras extras) {
		return ViewModelProvider.Factory.super.create(aClass, extras);
	}
	
	@Override
	public ModelLoader build(MultiModelLoaderFactory registry) {
		// Wraps the registry's GlideUrl-to-InputStream loader in a ResourceLoader.
		return new ResourceLoader(registry.build(GlideUrl.class, InputStream.class), 1);
	}
	
	@Override
	public boolean encode(Object data, File file, Options encodeOptions) {
		// data must be a Glide engine Resource holding a GifDrawable. The raw GIF buffer is
		// written unchanged through a read-only view, so the drawable's own buffer position does
		// not move.
		GifDrawable gifResource = (GifDrawable)((com.bumptech.glide.load.engine.Resource)data).get();
		try {
			ByteBufferUtil.toFile(gifResource.getBuffer().asReadOnlyBuffer(), file);
			
			return true;
		}
		catch(IOException e) {
			// On an IOException the error is logged only if warnings are loggable for the tag, and
			// false tells the caller the file was not written.
			if(Log.isLoggable("GifEncoder", 5)) {
				Log.w("GifEncoder", "Failed to encode GIF drawable data", e);
			}
			return false;
		}
	}
	
	/**
	 * Deletes text around a collapsed caret only when the range overlaps at least one c0_2 span,
	 * widening the range so each such span goes whole. Returns true only then. beforeLength and
	 * afterLength count code points when inCodePoints is set, otherwise chars. It returns false
	 * and changes nothing for a null editable, a negative length, a missing or non-empty
	 * selection, an unpaired surrogate in the walked range, or no matching span.
	 */
	public static boolean deleteSpannedText(InputConnection batchEditor, Editable editable, int beforeLength, int afterLength, boolean inCodePoints) {
		if(editable != null && beforeLength >= 0 && afterLength >= 0) {
			int selectionStart = Selection.getSelectionStart(editable);
			int selectionEnd = Selection.getSelectionEnd(editable);
			if(selectionStart != -1 && selectionEnd != -1 && selectionStart == selectionEnd) {
				int end;
				if(inCodePoints) {
					// Walk back over the requested number of code points; -1 marks an unpaired surrogate.
					int remainingBefore = Math.max(beforeLength, 0);
					int length = editable.length();
					startSearch: {
						if(selectionStart >= 0 && length >= selectionStart && remainingBefore >= 0) {
							// Example: chars a, b, high, low, c with the caret at 4 and
							// beforeLength 1. Index 3 is a low surrogate, so waitingForHigh is
							// set. Index 2 is its high half, so the count drops to 0 and
							// selectionStart ends at 2.
							invalidStart: while(true) {
								boolean waitingForHigh = false;
								while(true) {
									if(remainingBefore == 0) {
										break startSearch;
									}
									// Running off the start with count left clamps to 0, unless a
									// low surrogate is still waiting for its high half.
									if(--selectionStart < 0) {
										if(waitingForHigh) {
											break invalidStart;
										}
										selectionStart = 0;
										break startSearch;
									}
									char charAt = editable.charAt(selectionStart);
									if(waitingForHigh) {
										if(!Character.isHighSurrogate(charAt)) {
											break invalidStart;
										}
										remainingBefore--;
										// Leaving the inner loop lets the outer loop start again
										// with waitingForHigh reset for the next code point.
										break;
									}
									if(!Character.isSurrogate(charAt)) {
										remainingBefore--;
										continue;
									}
									// Walking backward, a high surrogate reached before its low
									// half has no low half after it, so it counts as unpaired.
									if(Character.isHighSurrogate(charAt)) {
										break invalidStart;
									}
									waitingForHigh = true;
								}
							}
						}
						selectionStart = -1;
					}
					// Walk forward over the requested number of code points; -1 marks an unpaired surrogate.
					int remainingAfter = Math.max(afterLength, 0);
					end = editable.length();
					endSearch: {
						if(selectionEnd >= 0 && end >= selectionEnd && remainingAfter >= 0) {
							// Example: same text with the caret at 2 and afterLength 1. The high
							// surrogate at 2 moves selectionEnd to 3 and waits. The low surrogate
							// at 3 drops the count to 0 and moves selectionEnd to 4, so end
							// becomes 4.
							invalidEnd: while(true) {
								boolean waitingForLow = false;
								while(true) {
									if(remainingAfter == 0) {
										end = selectionEnd;
										break endSearch;
									}
									// Reaching the text end with count left keeps end at
									// editable.length(), a clamp, unless a high surrogate still
									// lacks its low half.
									if(selectionEnd >= end) {
										if(waitingForLow) {
											break invalidEnd;
										}
										break endSearch;
									}
									char charAt = editable.charAt(selectionEnd);
									if(waitingForLow) {
										if(!Character.isLowSurrogate(charAt)) {
											break invalidEnd;
										}
										remainingAfter--;
										selectionEnd++;
										break;
									}
									if(!Character.isSurrogate(charAt)) {
										remainingAfter--;
										selectionEnd++;
										continue;
									}
									if(Character.isLowSurrogate(charAt)) {
										break invalidEnd;
									}
									selectionEnd++;
									waitingForLow = true;
								}
							}
						}
						end = -1;
					}
					if(selectionStart == -1 || end == -1) {
						return false;
					}
				}
				else {
					// Char mode only clamps to the text bounds and may split a surrogate pair. For
					// example, caret 5 with beforeLength 9 gives start 0.
					selectionStart = Math.max(selectionStart - beforeLength, 0);
					end = Math.min(selectionEnd + afterLength, editable.length());
				}
				
				// Only c0_2 spans overlapping the range count. If there are none, nothing is
				// deleted and the method falls through to return false.
				c0_2[] spans = editable.getSpans(selectionStart, end, c0_2.class);
				if(spans != null && spans.length > 0) {
					for(c0_2 span : spans) {
						int spanStart = editable.getSpanStart(span);
						int spanEnd = editable.getSpanEnd(span);
						// Each span widens the range to its full extent, so a span is never partly
						// deleted.
						selectionStart = Math.min(spanStart, selectionStart);
						end = Math.max(spanEnd, end);
					}
					
					int deleteStart = Math.max(selectionStart, 0);
					int deleteEnd = Math.min(end, editable.length());
					// The batch edit groups the delete into one change on the input connection.
					batchEditor.beginBatchEdit();
					editable.delete(deleteStart, deleteEnd);
					batchEditor.endBatchEdit();
					
					return true;
				}
			}
		}
		
		return false;
	}
	
	@Override
	public CharSequence provideSummary(Preference preference) {
		// Any preference that is not an EditTextPreference fails this cast. TextUtils.isEmpty also
		// treats null text as empty, so an unset value shows the not_set string.
		EditTextPreference editTextPreference = (EditTextPreference)preference;
		if (TextUtils.isEmpty(editTextPreference.getText())) {
			return editTextPreference.getContext().getString(R.string.not_set);
		}
		return editTextPreference.getText();
	}
	
	@Override
	public void onDiagnosticReceived(int code, Object data) {
		Log.d("ProfileInstaller", code == ProfileInstaller.DIAGNOSTIC_PROFILE_IS_COMPRESSED ? "DIAGNOSTIC_PROFILE_IS_COMPRESSED" : "DIAGNOSTIC_CODE_" + code);
	}
	
	@Override
	public void onResultReceived(int resultCode, Object extra) {
		// Codes without a case, such as 9, keep the empty message.
		String resultMessage = "";
		switch(resultCode) {
			case 1:
				resultMessage = "RESULT_INSTALL_SUCCESS";
				break;
			case 2:
				resultMessage = "RESULT_ALREADY_INSTALLED";
				break;
			case 3:
				resultMessage = "RESULT_UNSUPPORTED_ART_VERSION";
				break;
			case 4:
				resultMessage = "RESULT_NOT_WRITABLE";
				break;
			case 5:
				resultMessage = "RESULT_DESIRED_FORMAT_UNSUPPORTED";
				break;
			case 6:
				resultMessage = "RESULT_BASELINE_PROFILE_NOT_FOUND";
				break;
			case 7:
				resultMessage = "RESULT_IO_EXCEPTION";
				break;
			case 8:
				resultMessage = "RESULT_PARSE_EXCEPTION";
				break;
			case 10:
				resultMessage = "RESULT_INSTALL_SKIP_FILE_SUCCESS";
				break;
			case 11:
				resultMessage = "RESULT_DELETE_SKIP_FILE_SUCCESS";
				break;
		}
		// Codes 6, 7 and 8 are logged as errors with extra cast to Throwable, so for them extra
		// must be a Throwable or null.
		if(resultCode != 6 && resultCode != 7 && resultCode != 8) {
			Log.d("ProfileInstaller", resultMessage);
		}
		else {
			Log.e("ProfileInstaller", resultMessage, (Throwable)extra);
		}
	}
	
	/**
	 * Copies the radius (passed as padding) and the card's compat-padding and overlap settings
	 * into the drawable. Bounds are recomputed and the drawable redrawn only when one of them
	 * changed. With compat padding off, the view gets zero padding. Otherwise padding comes from
	 * the drawable's radius and shadow size, rounded up, so a computed 3.2 becomes 4 on each side.
	 */
	public void applyCardPadding(CardViewDelegate viewHolder, float padding) {
		RoundRectDrawable drawable = (RoundRectDrawable)viewHolder.drawable;
		CardView cardView = (CardView)viewHolder.cardView;
		boolean useCompatPadding = cardView.getUseCompatPadding();
		boolean preventCornerOverlap = cardView.getPreventCornerOverlap();
		if (padding != drawable.radius || drawable.compatPadding != useCompatPadding || drawable.preventOverlap != preventCornerOverlap) {
			drawable.radius = padding;
			drawable.compatPadding = useCompatPadding;
			drawable.preventOverlap = preventCornerOverlap;
			drawable.updateBounds(null);
			drawable.invalidateSelf();
		}
		if (!cardView.getUseCompatPadding()) {
			viewHolder.setPadding(0, 0, 0, 0);
			return;
		}
		RoundRectDrawable drawable2 = (RoundRectDrawable)viewHolder.drawable;
		float cornerRadius = drawable2.radius;
		float shadowSize = drawable2.shadowSize;
		int horizontalPadding = (int) Math.ceil(ShadowMath.calculateHorizontalPadding(cornerRadius, shadowSize, cardView.getPreventCornerOverlap()));
		int verticalPadding = (int) Math.ceil(ShadowMath.calculateVerticalPadding(cornerRadius, shadowSize, cardView.getPreventCornerOverlap()));
		viewHolder.setPadding(horizontalPadding, verticalPadding, horizontalPadding, verticalPadding);
	}
	
	public Signature[] getSignatures(PackageManager packageManager, String packageName) throws PackageManager.NameNotFoundException {
		// Without GET_SIGNATURES, signatures is null.
		return packageManager.getPackageInfo(packageName, PackageManager.GET_SIGNATURES).signatures;
	}
	
	/**
	 * True only when the package has a signature list whose single entry matches an accepted
	 * certificate. Packages other than the two listed names, and packages whose flags share a bit
	 * with 129, are checked against every KnownCertificates entry. A listed package without those
	 * bits, or without ApplicationInfo, is checked against the first entry only.
	 */
	public static final boolean isGoogleSigned(PackageInfo packageInfo) {
		boolean skip;
		if(packageInfo == null) {
			skip = true;
			packageInfo = null;
		} else if(!"com.android.vending".equals(packageInfo.packageName) && !"com.google.android.gms".equals(packageInfo.packageName)) {
			skip = true;
		} else {
			ApplicationInfo appInfo = packageInfo.applicationInfo;
			if(appInfo != null && (appInfo.flags & 129) != 0) {
				skip = true;
			} else {
				skip = false;
			}
		}
		return packageInfo != null && packageInfo.signatures != null && matchSignature(packageInfo, skip ? KnownCertificates.certificates : new CertificateData[]{KnownCertificates.certificates[0]}) != null;
	}
	
	/**
	 * Returns the first supplied entry equal to the package's signature, or null. Any signature
	 * count other than one, an empty array included, logs a warning and yields null.
	 */
	public static final CertificateData matchSignature(PackageInfo packageInfo, CertificateData... supplier) {
		Signature[] signatures = packageInfo.signatures;
		if(signatures != null) {
			if(signatures.length != 1) {
				Log.w("GoogleSignatureVerifier", "Package has more than one signature.");
				return null;
			}
			// The ByteCertificate keeps the full signature for comparison, while its hash covers
			// only a 25-byte prefix.
			ByteCertificate byteCertificate = new ByteCertificate(packageInfo.signatures[0].toByteArray());
			for(int i = 0; i < supplier.length; i++) {
				CertificateData certData = supplier[i];
				if(certData.equals(byteCertificate)) {
					return supplier[i];
				}
			}
		}
		return null;
	}
	
	@Override
	public CustomFilter createCustomFilter(FilterConfig config) {
		return BuiltinFilterFactories.createCustomFilter(this, config);
	}
	
	@Override
	public CustomFilter createCustomSingleChoiceFilter(SingleChoiceFilterConfig arg) {
		// Maps the three known ids to SingleChoiceFilter variants 2, 0 and 1. A null id throws
		// NullPointerException from the string switch; any other id throws
		// IllegalArgumentException.
		return switch (arg.id()) {
			case "backup_status" -> new SingleChoiceFilter(arg, 2);
			case "split" -> new SingleChoiceFilter(arg, 0);
			case "system_app" -> new SingleChoiceFilter(arg, 1);
			default -> throw new java.lang.IllegalArgumentException("Unsupported filter: " + arg.id());
		};
	}
	
	@Override
	public CustomFilter createCustomSortFilter(SortFilterConfig sortFilterConfig) {
		return new SortFilter(sortFilterConfig);
	}
}
