package com.eltalio.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RatingBar;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.eltalio.activities.NavigationDrawer;
import com.eltalio.sql.AndroidSQL;
import com.eltalio.sql.FrabUser;
import com.eltalio.tasks.DownloadRoundProfileImageTask;
import com.eltalio.tasks.UpdateUserTask;
import com.eltalio.utilities.DiskLruImageCache;
import com.eltalio.utilities.Globals;
import com.eltalio.utilities.Styles;
import com.eltalio.utilities.Utils;
import com.bralavio.BralaVio;
import com.bralavio.R;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.io.File;
import java.io.IOException;
import java.io.FileOutputStream;
import java.io.OutputStream;

@SuppressLint({ "SdCardPath", "ClickableViewAccessibility" }) public class ModifyProfile extends Fragment {
	private EditText mEtUserName;
	private EditText mEtDescription;
	private ImageView mIvUserPhoto;
	private RadioGroup mRgRadioGroup;
	private TextView mTvErrors;
	private TextView mTvTitleAboutMe;
	private RadioButton mRbMale;
	private RadioButton mRbFemale;
	private RatingBar mRbMeanScore;
	
	private String photoPath = null;
	private FrabUser user;
	private UpdateUserTask updateUserTask;
	private AndroidSQL sql;
	private String token;
	private ScrollView mSvModifyProfile;
	private DiskLruImageCache mDiskLruImageCache;
	private DownloadRoundProfileImageTask mDownloadImageTask;

	/*
	 * Fragment empleado para modificar el perfil de usuario
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View rootView = inflater.inflate(R.layout.modify_profile, container, false);

		Tracker t = ((BralaVio) getActivity().getApplication()).getTracker(BralaVio.TrackerName.APP_TRACKER);
		t.setScreenName("ModifyProfile");
		t.send(new HitBuilders.AppViewBuilder().build());
		
		Styles style = new Styles(getActivity());
		
		sql = ((NavigationDrawer)getActivity()).getSql();

		getActivity().getActionBar().setTitle(getActivity().getResources().getString(R.string.my_profile));

		/*
		 * Buscamos todo los componentes de la GUI
		 */
		mIvUserPhoto = (ImageView) rootView.findViewById(R.id.iv_modify_profile);
		mEtUserName = (EditText) rootView.findViewById(R.id.et_name_modify_profile);
		mEtDescription = (EditText) rootView.findViewById(R.id.et_description_modify_profile);
		mRgRadioGroup = (RadioGroup) rootView.findViewById(R.id.rg_modify_profile);
		mTvErrors = (TextView) rootView.findViewById(R.id.tv_errors_modify_profile);
		mSvModifyProfile = (ScrollView) rootView.findViewById(R.id.sv_modify_profile);
		mRbMeanScore = (RatingBar) rootView.findViewById(R.id.rb_mean_score);
		mRbMale = (RadioButton) rootView.findViewById(R.id.rb_male);
		mRbFemale = (RadioButton) rootView.findViewById(R.id.rb_female);
		mTvTitleAboutMe = (TextView) rootView.findViewById(R.id.tv_title_about_me);
		
		
		mEtUserName.setTypeface(style.getRoboto_light());
		mEtDescription.setTypeface(style.getRoboto_light());
		mTvErrors.setTypeface(style.getRoboto_light());
		
		mTvTitleAboutMe.setTypeface(style.getRoboto_bold());

		Bundle bundle = getArguments();

		if (bundle != null) {

			token = bundle.getString("Token_Server");
			
			//obtenemos el usuario que pertenezca al id que hemos pasado en el argumento
			user = sql.getUser(bundle.getInt("user_id"));
			mDiskLruImageCache = ((NavigationDrawer) getActivity()).getmDiskLruImageCache();
			String key = Utils.getKeyOfPhoto(user.getAvatar());

			//En caso de que el usuario tenga avatar lo ponemos en la imageview y si no ponemos el avatar global dependiendo del sexo
			if (user.getAvatar() != null && !user.getAvatar().equals("null") && !user.getAvatar().equals("")) {
				// If the avatar is present but yields no usable key, neither branch sets an image,
				// so the layout's default drawable stays.
				if(key != null && !key.equals("") && !key.equals("null")){
					// On a cache miss the task downloads the image and gets the cache and key, so
					// the next visit can use the cached copy. On a hit the bitmap is rounded with
					// a 510 radius.
					if(mDiskLruImageCache.getBitmap(key) == null){
						mDownloadImageTask = new DownloadRoundProfileImageTask(mIvUserPhoto, user.getAvatar(), key,
								mDiskLruImageCache,getActivity(),null);
						mDownloadImageTask.execute();
					}else{
						Bitmap bitmap = style.roundProfileImage(mDiskLruImageCache.getBitmap(key), 510.0f);
						mIvUserPhoto.setImageBitmap(bitmap);
					}
				}
			} else {
					// Only "0" and "1" pick a placeholder. Any other genre value leaves the image
					// unchanged.
					if (user.getGenre().equals("0")) {
						mIvUserPhoto.setImageDrawable(getResources().getDrawable(R.drawable.com_eltalio_profile_avata_male));
					} else if (user.getGenre().equals("1")) {
						mIvUserPhoto.setImageDrawable(getResources().getDrawable(R.drawable.com_eltalio_profile_avata_female));
				}
			}

			
			//rellenamos los campos obteniendo del usuario
			mEtUserName.setText(user.getUsername());
			String description = user.getDescription();
			if (description.equals("null")) {
				description = "";
			}
			mEtDescription.setText(description);
			// Any numeric genre other than 0 checks the female button.
			int gender = Integer.valueOf(user.getGenre());
			if (gender == 0) {
				mRbMale.setChecked(true);
			} else {
				mRbFemale.setChecked(true);
			}
			float score;
			// A missing score shows as an empty rating bar (0).
			if(user.getScore().equals("null")){
				score = 0;
			}else{
				score = Float.valueOf(user.getScore());  
			}
			mRbMeanScore.setRating(score);
			
			
			/*
			 * Ponemos listener a los radiobutton para que cuando el usuario pulse uno de los botones y no se haya seleccionado ninguna foto, se ponga el avatar global del genero
			 */
			rootView.findViewById(R.id.rb_male).setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					
					//Enviamos un evento a la cuenta de Google Analytics para monitorizar las pulsaciones que se realizan sobre el boton de "rb_male"
					EasyTracker easyTrack = EasyTracker.getInstance(getActivity());
					easyTrack.send(MapBuilder.createEvent("ui_action", "radio_button", "rb_male", null).build());
					
					// The placeholder is swapped only when there is no stored avatar, using the
					// same three conditions as the initial load.
					if (user.getAvatar() == null || user.getAvatar().equals("null") || user.getAvatar().equals("")) {
						mIvUserPhoto.setImageDrawable(getResources().getDrawable(R.drawable.com_eltalio_profile_avata_male));
					}
				}
			});

			rootView.findViewById(R.id.rb_female).setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					
					//Enviamos un evento a la cuenta de Google Analytics para monitorizar las pulsaciones que se realizan sobre el boton de "rb_female"
					EasyTracker easyTrack = EasyTracker.getInstance(getActivity());
					easyTrack.send(MapBuilder.createEvent("ui_action", "radio_button", "rb_female", null).build());
					
					if (user.getAvatar() == null || user.getAvatar().equals("null") || user.getAvatar().equals("")) {
						mIvUserPhoto.setImageDrawable(getResources().getDrawable(R.drawable.com_eltalio_profile_avata_female));
					}
				}
			});
		}
		/*
		 * Listener para el scrollview que sirve para minimizar el teclado cuando el usuario toque la pantalla
		 */
		mSvModifyProfile.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				InputMethodManager in = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
				in.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
				
				// Returning false lets the ScrollView still receive the touch, so it keeps
				// scrolling while the keyboard closes.
				return false;
			}
		});
		

		/*
		 * Listener para la descripcion y nombre de usuario que desaparecen los errores cuando el usuario modifique el estado de los campos
		 */
		
		mEtDescription.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			
			@Override
			public void afterTextChanged(Editable s) {
				
				if(mTvErrors.getVisibility() == View.VISIBLE){
					mTvErrors.setVisibility(View.INVISIBLE);
				}
			}
		});
		
		mEtUserName.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			
			@Override
			public void afterTextChanged(Editable s) {
				
				if(mTvErrors.getText().toString().length() > 0){
					mTvErrors.setText("");
				}				
			}
		});

		
		/*
		 * Listeners en la imagen del usuario para que cargue la galeria y cargar la imageview
		 */
		mIvUserPhoto.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				
				//Enviamos un evento a la cuenta de Google Analytics para monitorizar las pulsaciones que se realizan sobre la imagen de perfil del usuario
				EasyTracker easyTrack = EasyTracker.getInstance(getActivity());
				easyTrack.send(MapBuilder.createEvent("ui_action", "image_view", "image_user_profile", null).build());
				
				Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
				startActivityForResult(intent, Globals.RESULT_LOAD_IMAGE);
			}
		});

		setHasOptionsMenu(true);
		
		return rootView;
	}
	
	
	/*
	 * Metodo que recoge el intent de la imagen seleccionada desde el telefono
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		super.onActivityResult(requestCode, resultCode, data);
		
		// A cancelled gallery pick or crop returns something other than RESULT_OK and changes
		// nothing.
		if (resultCode == Activity.RESULT_OK) {
			Styles style = new Styles();
			Uri selectedImage = null;

			if (data != null) {
				selectedImage = data.getData();
			}


			/*
			 * Aqui recogemos el intent con la foto que hemos recortado
			 */
			if (requestCode == 2) {
				Bitmap bmpCrop = (Bitmap) data.getExtras().getParcelable("data");				
					File cImage = new File(getActivity().getExternalFilesDir(null), "p.png");
					try {
						cImage.createNewFile();
					} catch (Exception e) {
						e.printStackTrace();
					}
					try {
						OutputStream cropImage = new FileOutputStream(cImage);
						bmpCrop.compress(Bitmap.CompressFormat.PNG, 100, cropImage);
						cropImage.close();
					} catch (IOException e) {
						// Without the saved file there is nothing to upload.
						e.printStackTrace();
						return;
					}
					
					// photoPath stays set for the rest of the fragment's life, so a later accept
					// from the menu sends this same file again.
					photoPath = cImage.getAbsolutePath();				
					mIvUserPhoto.setImageBitmap(style.roundProfileImage(bmpCrop, 500.0f));
					
					/*
					 * Lanzamos la Task que actualiza la foto de usuario
					 */
					updateUserTask = new UpdateUserTask(user.getId(), mEtUserName.getText().toString(), mEtDescription.getText()
							.toString(), mRgRadioGroup.getCheckedRadioButtonId(), photoPath, token, getActivity(), false);
					updateUserTask.execute();
			}


			/*
			 * Aqui recogemos la img de la galeria y realizamos un crop sobre esta
			 */
			if (resultCode == Activity.RESULT_OK && requestCode == Globals.RESULT_LOAD_IMAGE && data != null) {
				

				int pHeight = 300;
				int pWidth = 300;

				// The 300 px size goes through pxToDp before it is used as the crop output width
				// and height.
				performCrop(selectedImage, style.pxToDp(pHeight), style.pxToDp(pWidth));

			}
		}
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.modify_profile, menu);
		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		
		boolean result = true;
		
		if (item.getItemId() == R.id.accept_modify_profile) {
			// If validation fails, finishActivity has already shown the error and no task runs.
			// The item is still reported as handled.
			if (finishActivity()) {
				
			//Enviamos un evento a la cuenta de Google Analytics para monitorizar las pulsaciones que se realizan cuando se acepta el menu
			EasyTracker easyTrack = EasyTracker.getInstance(getActivity());
			easyTrack.send(MapBuilder.createEvent("ui_action", "menu_button", "accept_mofications",null).build());
			String userName = mEtUserName.getText().toString();
			String description = mEtDescription.getText().toString();
			int idRadioGroup = mRgRadioGroup.getCheckedRadioButtonId();
			updateUserTask = new UpdateUserTask(user.getId(), userName, description, idRadioGroup, photoPath, token, getActivity(), true);
			updateUserTask.execute();
			}
		}else{
			result = super.onOptionsItemSelected(item);
		}
		
		return result;
	}

	/*
	 * La funcion comprueba si se cumplen los requisitos basicos para enviar el perfil al servidor
	 */
	private boolean fieldsCompleted() {

		// getCheckedRadioButtonId returns -1 when no button in the group is checked, so gender
		// must be chosen and the name must be non-empty.
		return !TextUtils.isEmpty(mEtUserName.getText().toString()) && mRgRadioGroup.getCheckedRadioButtonId() != -1;
	}


	/*
	 * La funcion comprueba si los campos se han rellenado correctamente y, en caso contrario, muestra el error correspondiente
	 */
	private boolean finishActivity() {

		boolean result; 

		if (fieldsCompleted()) {
			result = true;
		} else {
			String userName = mEtUserName.getText().toString();
			// Editing the description hides the label; an error shows it again.
			mTvErrors.setVisibility(View.VISIBLE);

			if (TextUtils.isEmpty(userName)) {
				mTvErrors.setText(getResources().getString(R.string.field_user_name_is_empty));
			} else if(mRgRadioGroup.getCheckedRadioButtonId() == -1){
				mTvErrors.setText(getResources().getString(R.string.field_genre_is_empty));
			}else {
				mTvErrors.setText(getResources().getString(R.string.fields_empty));}
			result = false;
		}
		return result;
	}


	/*
	 * Funcion encargada de realizar el crop sobre la imagen que le pasemos
	 */
	private void performCrop(Uri uri, int h, int w) {

		// Not every device handles this crop action. If none does, a toast is shown and the photo
		// stays as it was.
		try {
			// call the standard crop action intent (the user device may not support it)
			Intent cropIntent = new Intent("com.android.camera.action.CROP");
			// indicate image type and Uri
			cropIntent.setDataAndType(uri, "image/*");
			// set crop properties
			cropIntent.putExtra("crop", "true");
			// indicate aspect of desired crop
			cropIntent.putExtra("aspectX", 1);
			// Equal aspect values force a square crop.
			cropIntent.putExtra("aspectY", 1);
			// indicate output X and Y
			cropIntent.putExtra("outputX", w);
			cropIntent.putExtra("outputY", h);
			// retrieve data on return
			cropIntent.putExtra("return-data", true);
			// start the activity - we handle returning in onActivityResult
			startActivityForResult(cropIntent, 2);
		}
		// respond to users whose devices do not support the crop action
		catch (ActivityNotFoundException anfe) {
			// display an error message
			Toast toast = Toast.makeText(getActivity().getApplicationContext(), getResources().getString(R.string.message_crop_action), Toast.LENGTH_SHORT);
			toast.show();
			anfe.printStackTrace();
		}
	}
}
