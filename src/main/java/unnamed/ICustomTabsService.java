/*
 * Declares the Custom Tabs service calls and a Binder Stub that unpacks incoming transactions into
 * them. onTransact checks the interface descriptor and reads the arguments from the Parcel in a
 * fixed order. It then calls the matching abstract method and writes a no-exception marker and the
 * result. Subclasses supply the five methods.
 */
package unnamed;

import android.net.Uri;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;
import android.support.customtabs.ICustomTabsCallback;

import java.util.List;

public interface ICustomTabsService extends IInterface {
	Bundle extraCommand(String arg1, Bundle arg2);

	boolean warmup(long arg1);

	boolean newSession(ICustomTabsCallback arg1);

	boolean mayLaunchUrl(ICustomTabsCallback arg1, Uri arg2, Bundle arg3,
			List<Bundle> arg4);

	boolean updateVisuals(ICustomTabsCallback arg1, Bundle arg2);

	/**
	 * The constructor registers this object under the descriptor, so queryLocalInterface on it
	 * returns the object directly.
	 */
	abstract class Stub extends Binder implements ICustomTabsService {
		public Stub() {
			this.attachInterface(this,
					"android.support.customtabs.ICustomTabsService");
		}

		@Override
		public IBinder asBinder() {
			return this;
		}

		@Override
		public boolean onTransact(int code, Parcel data, Parcel reply,
				int flags) throws RemoteException {
			// Codes 2 to 6 map to warmup, newSession, mayLaunchUrl, extraCommand and
			// updateVisuals; any other code falls through to Binder's own handling.
			switch (code) {
			case INTERFACE_TRANSACTION: {
				reply.writeString("android.support.customtabs.ICustomTabsService");
				return true;
			}
			case 2: {
				// enforceInterface throws SecurityException if the caller wrote a different
				// descriptor, so it must come before any argument is read.
				data.enforceInterface("android.support.customtabs.ICustomTabsService");
				boolean _result = this.warmup(data.readLong());
				reply.writeNoException();
				reply.writeInt(_result ? 1 : 0);
				return true;
			}
			case 3: {
				data.enforceInterface("android.support.customtabs.ICustomTabsService");
				boolean _result = this.newSession(ICustomTabsCallback.Stub
						.asInterface(data.readStrongBinder()));
				reply.writeNoException();
				reply.writeInt(_result ? 1 : 0);
				return true;
			}
			case 4: {
				data.enforceInterface("android.support.customtabs.ICustomTabsService");
				ICustomTabsCallback _arg0 = ICustomTabsCallback.Stub
						.asInterface(data.readStrongBinder());
				Uri _arg1;
				// A nullable parcelable travels as an int flag, followed by the object only when
				// the flag is nonzero, so the read order here must match the writer exactly.
				if (0 != data.readInt()) {
					_arg1 = Uri.CREATOR.createFromParcel(data);
				} else {
					_arg1 = null;
				}

				Bundle _arg2;
				if (0 != data.readInt()) {
					_arg2 = Bundle.CREATOR.createFromParcel(data);
				} else {
					_arg2 = null;
				}

				boolean _result = this.mayLaunchUrl(_arg0, _arg1, _arg2,
						data.createTypedArrayList(Bundle.CREATOR));
				reply.writeNoException();
				reply.writeInt(_result ? 1 : 0);
				return true;
			}
			case 5: {
				data.enforceInterface("android.support.customtabs.ICustomTabsService");
				String _arg0 = data.readString();
				Bundle _arg1;
				if (0 != data.readInt()) {
					_arg1 = Bundle.CREATOR.createFromParcel(data);
				} else {
					_arg1 = null;
				}

				Bundle _result = this.extraCommand(_arg0, _arg1);
				reply.writeNoException();
				// The reply mirrors the flag scheme: 1 then the Bundle, or 0 for null; the write
				// flag 1 is Parcelable.PARCELABLE_WRITE_RETURN_VALUE.
				if (_result != null) {
					reply.writeInt(1);
					_result.writeToParcel(reply, 1);
				} else {
					reply.writeInt(0);
				}

				return true;
			}
			case 6: {
				data.enforceInterface("android.support.customtabs.ICustomTabsService");
				boolean _result = this
						.updateVisuals(
								ICustomTabsCallback.Stub.asInterface(data
										.readStrongBinder()),
								0 != data.readInt() ? Bundle.CREATOR
										.createFromParcel(data) : null);
				reply.writeNoException();
				reply.writeInt(_result ? 1 : 0);
				return true;
			}
			}
			return super.onTransact(code, data, reply, flags);
		}
	}
}
