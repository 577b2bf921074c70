/*
 * Resolves the controller chosen on the auth screen in the background, first from the local
 * repository and, only when none is stored and the device is online, from the server, which marks
 * it as new. onPostExecute then either toasts the failure or makes the controller current and
 * marks the user authenticated. Online, it passes an update task to the activity's entry task
 * manager; offline, it saves a new controller and opens the zone list.
 */
package kz.norvelor.async;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;

import kz.norvelor.R;
import kz.norvelor.activities.AuthActivity;
import kz.norvelor.activities.ZoneListActivity;
import kz.norvelor.async.core.ProgressResult;
import kz.norvelor.core.MyApplication;
import kz.norvelor.core.exceptions.ControllerNotFoundException;
import kz.norvelor.core.utils.ToastUtil;
import kz.norvelor.db.ControllerRepository;
import kz.norvelor.entities.Controller;
import kz.norvelor.services.request.RequestHelper;

public class AuthAsyncTask extends AsyncTask<Void, Void, ProgressResult> {
	private int _controllerId;
	private ProgressDialog _progress;
	private AuthActivity _context;
	private Controller _controller;

	public AuthAsyncTask(AuthActivity context, int controllerId) {
		_context = context;
		_controllerId = controllerId;
	}

	@Override
	protected void onPreExecute() {
		if (_progress == null) {
			_progress = new ProgressDialog(_context);
		}
		_progress.setMessage(_context.getString(R.string.please_wait));
		_progress.show();
	}

	@Override
	protected void onCancelled() {
		super.onCancelled();
		if (_progress != null) {
			_progress.dismiss();
		}
	}

	@Override
	protected ProgressResult doInBackground(Void... params) {
		// After cancellation the framework calls onCancelled instead of onPostExecute, so this
		// message is never shown by this class.
		if (isCancelled()) {
			return new ProgressResult(true, _context.getString(R.string.canceled));
		}
		// Stays null both when the controller is found locally and when the device is offline with
		// no local copy; onPostExecute tells these apart by whether _controller is null.
		ProgressResult result = null;
		_controller = ControllerRepository.getController(_controllerId);
		if (_controller == null && RequestHelper.isOnline(_context)) {
			try {
				_controller = ControllerRepository.getControllerFromServer(_controllerId);
				_controller.setNew(true);
				result = new ProgressResult(false);
			} 
			catch (ControllerNotFoundException controllerNotFoundException) {
				Log.e("NORVELOR", _context.getString(R.string.no_such_controller) + "." + controllerNotFoundException.getMessage(), controllerNotFoundException);
				result = new ProgressResult(true, _context.getString(R.string.no_such_controller));
			} catch (Exception exception) {
				Log.e("NORVELOR", _context.getString(R.string.unable_to_get_the_controller_from_the_server) + " " + exception.getMessage(), exception);
				result = new ProgressResult(true, _context.getString(R.string.unable_to_get_the_controller_from_the_server));
			}
		}
		return result;
	}

	@Override
	protected void onPostExecute(ProgressResult result) {
		if (_progress != null) {
			_progress.dismiss();
		}

		// Null result with no controller means the local lookup failed and the server was not
		// tried because the device was offline.
		if (result == null && _controller == null) {
			ToastUtil.showText(_context.getApplicationContext(), _context.getString(R.string.network_disabled));
			return;
		}

		if (result != null && result.hasError()) {
			ToastUtil.showText(_context.getApplicationContext(), result.getMessage());
			return;
		}

		// A loaded controller for which isEmpty returns true ends the flow here without a toast.
		if (_controller != null && !_controller.isEmpty()) {
			MyApplication.isUserAuthenticated = true;
			MyApplication.setCurrentController(_controller);

			if (RequestHelper.isOnline(_context)) {
				_context.getEntryTaskManager().setupTask(new UpdateEntryTask(_context.getResources()));

			} else {
				// Offline there is no update task, so a controller fetched from the server is
				// saved here and its new flag cleared.
				if (MyApplication.getCurrentController().isNew()) {
					ControllerRepository.addController(MyApplication.getCurrentController());
					MyApplication.getCurrentController().setNew(false);
				}
				Intent intent = new Intent(_context, ZoneListActivity.class);
				_context.startActivity(intent);
			}
		}
	}
}
