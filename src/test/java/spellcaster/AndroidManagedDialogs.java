package spellcaster;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.util.SparseArray;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;
import org.robolectric.util.reflector.Accessor;

/**
 * Robolectric's ShadowActivity prepares a managed dialog once, before the dialog is created; a
 * device creates it first and prepares it before every show, which the game-over dialogs rely on.
 * This shadow hands the managed dialogs back to Android's own code.
 */
@Implements(Activity.class)
public class AndroidManagedDialogs extends ShadowActivity {
	@RealObject private Activity activity;

	@Implementation
	@Override
	protected boolean showDialog(int id, Bundle args) {
		return reflector(Managed.class, activity).showDialog(id, args);
	}

	@Implementation
	@Override
	protected void dismissDialog(int id) {
		reflector(Managed.class, activity).dismissDialog(id);
	}

	@Override
	public Dialog getDialogById(int id) {
		SparseArray<?> dialogs = reflector(Managed.class, activity).getManagedDialogs();
		Object managed = dialogs == null ? null : dialogs.get(id);
		return managed == null ? null : reflector(ManagedDialog.class, managed).getDialog();
	}

	@ForType(Activity.class)
	interface Managed {
		@Direct boolean showDialog(int id, Bundle args);
		@Direct void dismissDialog(int id);
		@Accessor("mManagedDialogs") SparseArray<?> getManagedDialogs();
	}

	@ForType(className = "android.app.Activity$ManagedDialog")
	interface ManagedDialog {
		@Accessor("mDialog") Dialog getDialog();
	}
}
