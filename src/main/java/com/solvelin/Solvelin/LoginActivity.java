/*
 * Signs the user in by creating an account, by logging in with name and password, or through a
 * Facebook session. When the engine already holds a user with a token, onCreate goes straight to
 * the main screen. Otherwise it builds the form. The form is in create mode by default and in
 * existing-login mode when the starting intent carries a data Uri. The existing-login button
 * starts this same activity in that mode for request 112; when the child finishes with result 113,
 * this instance finishes too. All three paths end in loginSucceeded.
 */
package com.solvelin.Solvelin;

import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.UiLifecycleHelper;
import com.facebook.model.GraphUser;
import com.solvelin.Solvelin.engine.SolvelinEngine;
import com.solvelin.Solvelin.engine.Store;
import com.solvelin.Solvelin.model.LoginResponse;
import com.solvelin.Solvelin.model.RegisterResponse;
import com.solvelin.Solvelin.model.RegisterResponseSuccess;
import com.solvelin.Solvelin.model.User;

public class LoginActivity extends SolvelinActivity implements SolvelinDialogFragment.OnDialogButtonClickedListener {

  public static final String TAG = LoginActivity.class.getName();
  
  /**
   * Kept across recreation through onSaveInstanceState and onCreate, and cleared once the session
   * reports OPENED_TOKEN_UPDATED.
   */
  private boolean pendingPublishReauthorization = false;
  private UiLifecycleHelper fbUIHelper;
  /**
   * Given to UiLifecycleHelper, which reports every Facebook session state change here, and the
   * changes are routed to onSessionStateChange.
   */
  private Session.StatusCallback callback = new Session.StatusCallback() {
      @Override
      public void call(Session session, SessionState state, Exception exception) 
      {
    	  onSessionStateChange(session, state, exception);
      }
  };
  
  /**
   * Registers a new account from the name and password fields, but only when the terms checkbox is
   * ticked.
   */
  private class CreateAccountListener implements View.OnClickListener {
	  
	  private CheckBox agreed;
	  
	  public CreateAccountListener(CheckBox agreed) {
		  this.agreed = agreed;
	  }
	  
	  public void onClick(View v)
	  {
		  // A null checkbox skips the terms check and goes straight to registration.
		  if (agreed != null && !agreed.isChecked()) {
			  showError("", getString(R.string.terms_must_be_accepted));
		  }
		  else {		  
			  final EditText userName = (EditText)findViewById(R.id.loginUserName);
			  final EditText pwd = (EditText)findViewById(R.id.loginPassword);
			  
			  final User user = new User();
			  user.setName(userName.getText().toString());
			  user.setPassword(pwd.getText().toString());
			  
			  // The dialog cannot be cancelled, so it stays up until one of the store callbacks
			  // below dismisses it.
			  final ProgressDialog progress = new ProgressDialog(v.getContext()); 
			  progress.setTitle("");
			  progress.setMessage(LoginActivity.this.getString(R.string.logging_in));
			  progress.setCancelable(false);
			  progress.setIndeterminate(true);
			  progress.show();
		
			  final String	title = getString(R.string.registration_failed_title);
			  
			  SolvelinEngine.getEngine().getStore().register(user, new Store.StoreCallback<User, RegisterResponse>() {
	
				@Override
				public void dataAvailable(User user, RegisterResponse value)
				{
				  // Only a RegisterResponseSuccess whose isSuccess is true counts as success, and
				  // its token is put on the user before loginSucceeded stores the user. Any other
				  // response falls through to the fail-cause messages.
				  if (value instanceof RegisterResponseSuccess && ((RegisterResponseSuccess)value).isSuccess()) {
					  user.setToken(((RegisterResponseSuccess)value).getAuthToken());
					  progress.dismiss();
		    		  loginSucceeded(user);
				  }
				  else {
					progress.dismiss();
					// Each known fail cause gets its own message; any other cause gets the generic
					// try-again text.
					switch(value.failCause()) {
					case Email:
						showError(title, getString(R.string.registration_failed_check_email));
						break;
					case DuplicateEmail:
						showError(title, getString(R.string.registration_failed_duplicate_email));
						break;
					case InvalidEmail:
						showError(title, getString(R.string.registration_failed_invalid_email));
						break;
					case Password:
						showError(title, getString(R.string.registration_failed_check_password));
						break;
					case PasswordTooSimple:
						showError(title, getString(R.string.registration_failed_password_too_simple));
						break;
					default:
						showError(title, getString(R.string.registration_failed_try_again));
					}
				  }
				}
				
				// Called when the store produced no response at all.
				@Override
				public void noData(User user)
				{
				  progress.dismiss();
				  showError(title, getString(R.string.registration_failed_try_again));
				}
			  });
		  }
	  }
  }
  
  /**
   * Logs in an existing account; it is attached to the create button only in existing-login mode.
   */
  private class LoginListener implements View.OnClickListener {
	  
	  public LoginListener() {
	  }
	  
	  public void onClick(View v)
	  {
		  final EditText userName = (EditText)findViewById(R.id.loginUserName);
		  final EditText pwd = (EditText)findViewById(R.id.loginPassword);
		  
		  final User user = new User();
		  user.setName(userName.getText().toString());
		  user.setPassword(pwd.getText().toString());
		  
		  final ProgressDialog progress = new ProgressDialog(v.getContext()); 
		  progress.setTitle("");
		  progress.setMessage(LoginActivity.this.getString(R.string.logging_in));
		  progress.setCancelable(false);
		  progress.setIndeterminate(true);
		  progress.show();
		  
		  final String title = getString(R.string.login_failed_title);
		  
		  SolvelinEngine.getEngine().getStore().login(user, new Store.StoreCallback<User, LoginResponse>() {

			@Override
			public void dataAvailable(User user, LoginResponse value)
			{
			  progress.dismiss();
			  // On success the returned token is put on the user, so that a later onCreate can
			  // skip the form through hasToken.
			  if (value.isSuccess()) {
				  user.setToken(value.getAuthToken());
    		      loginSucceeded(user);
			  }
			  else {
				  showError(title, getString(R.string.email_or_password_does_not_match));
			  }
			}
			
			@Override
			public void noData(User user)
			{
			  showError(title, getString(R.string.login_failed_try_again));
			  progress.dismiss();
			}
		  });

	  }
  }
  
  @Override
  protected void onCreate( Bundle savedInstanceState )
  {
    super.onCreate( savedInstanceState );
    
    // The helper must exist before onResume, onPause, onActivityResult and onSaveInstanceState
    // forward calls to it, so it is set up first.
    fbUIHelper = new UiLifecycleHelper(this, callback);
    fbUIHelper.onCreate(savedInstanceState);
    
    if (savedInstanceState != null) {
        pendingPublishReauthorization = 
            savedInstanceState.getBoolean("pendingPublishReauthorization", false);
    }

    final User user = SolvelinEngine.getEngine().getUser(); 

    // A user with a token skips the form entirely. Because loginSucceeded finishes the activity,
    // no layout is set in this case.
    if (user != null && user.hasToken()) {
    	loginSucceeded(user);
    }
    else {
    	/* With no user, close and clear any still open Facebook session
    	 * so that it doesn't conflict with future logins.
    	 */
    	if (user == null) {
    		// The engine's own session is preferred, and the globally active session is the
    		// fallback.
    		Session session = SolvelinEngine.getEngine().getSession();
    		if (session == null) {
    			session = Session.getActiveSession();
    		}
    	
    		if (session != null && session.isOpened()) {
    			session.closeAndClearTokenInformation();
    			SolvelinEngine.getEngine().setSession(null);
    		}
    	}
    	
	    this.setContentView( R.layout.login_activity );
	    Button fbLogin = (Button)this.findViewById( R.id.login_facebook );
	    fbLogin.setBackgroundResource(R.drawable.button_blue);
	    Button createLogin = (Button)this.findViewById( R.id.login_create );
	    Button existingLogin = (Button)this.findViewById( R.id.login_existing );
	    CheckBox agreeCheckBox = (CheckBox)this.findViewById( R.id.login_agree );
	    
	    	    	    
	    // Create-account is the default action. Existing-login mode replaces this listener with a
	    // LoginListener.
	    createLogin.setOnClickListener( new CreateAccountListener(agreeCheckBox) );

	    // LinkMovementMethod makes the link in the HTML-formatted terms text clickable. The
	    // engine's terms URL is formatted into that string.
	    agreeCheckBox.setMovementMethod(LinkMovementMethod.getInstance());
	    agreeCheckBox.setText(Html.fromHtml(getResources().getString(R.string.login_agree_text, SolvelinEngine.getEngine().getSolvelinTermsUrl())));
	    
	    existingLogin.setOnClickListener( new View.OnClickListener()
	    {
	      
	      @Override
	      public void onClick( View v )
	      {
	        // Uri.EMPTY is a non-null Uri, so the new instance takes the existing-login branch
	        // below. Request code 112 is matched in onActivityResult.
	        final Intent showMain = new Intent( v.getContext(), LoginActivity.class );
	        showMain.setData( Uri.EMPTY );
	        SolvelinEngine.getEngine().startActivityForResult( showMain, 112, LoginActivity.this, LoginActivity.class );
	      }
	    } );
	    
        boolean termsApproved = false;
		if (this.getIntent() != null) {
			final Uri uri = this.getIntent().getData();
			// Any data Uri switches to existing-login mode: the Facebook, agree and existing-login
			// controls are hidden, the create button becomes the login button, and forgot-password
			// is shown.
			if (uri != null) {
				
				fbLogin.setVisibility(View.GONE);
				createLogin.setOnClickListener( new LoginListener() );
				
				// INVISIBLE keeps the checkbox's space in the layout, whereas GONE removes it.
				agreeCheckBox.setVisibility(View.INVISIBLE);
				existingLogin.setVisibility(View.GONE);
				
				final TextView tv = (TextView)findViewById(R.id.login_description_text);
				tv.setText(R.string.login_action_description_existing);
				
				createLogin.setText(R.string.login_login);

				final Button forgotPassword = (Button)findViewById(R.id.login_forgot_password);
				forgotPassword.setVisibility(View.VISIBLE);
				forgotPassword.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						final Intent reset = new Intent(v.getContext(), ResetPasswdActivity.class);
						SolvelinEngine.getEngine().startActivity(reset, LoginActivity.this, ResetPasswdActivity.class);
					}
				});
			}
			
			// Keep the checkbox checked when the starting intent says the terms were agreed.
			if (this.getIntent().getBooleanExtra("agreed", false)) {
				termsApproved = true;
			}
		}
		
        // Without the intent flag, the approval stored in the engine decides the checkbox state.
        if (!termsApproved) {
        	termsApproved =  SolvelinEngine.getEngine().isTermsApproved();
        }

        agreeCheckBox.setChecked(termsApproved);
    }
  }
  
  @Override
  protected void onResume() {
      super.onResume();
      fbUIHelper.onResume();
  }

  @Override
  protected void onPause() {
      super.onPause();
      fbUIHelper.onPause();
  }
  
  @Override
  protected void onStart() {
      super.onStart();
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
      super.onActivityResult(requestCode, resultCode, data);
      // Results are forwarded to the Facebook helper so that its login flow can complete.
      fbUIHelper.onActivityResult(requestCode, resultCode, data);
      
      // 113 is the result that gotoMainActivity sets in the child login instance, so a successful
      // child login also closes this one.
      if(requestCode == 112 && resultCode == 113) {
    	  this.finish();
      }
  }
  
  public void showError(String title, String errorMsg) {
	  
	  // The "modalDialog" tag is what onDialogButtonClicked looks up to decide which dialog to
	  // dismiss.
	  final SolvelinDialogFragment error = new SolvelinDialogFragment.Builder()
											.setDialogType(SolvelinDialogFragment.DialogType.GENERIC_ERROR)
											.setMessage(errorMsg)
											.setTitle( title )
											.setNeutralButton("OK")
											.create();		  
	  error.show( this.getSupportFragmentManager(), "modalDialog" );	  		  
  }

  @Override
  public void onSaveInstanceState( Bundle outState )
  {
    super.onSaveInstanceState( outState );
    Log.d("Face", "onSaveInstanceState IN");
    
    outState.putBoolean("pendingPublishReauthorization", 
            pendingPublishReauthorization);
    fbUIHelper.onSaveInstanceState(outState);
  }
  
  @Override
  public void onDialogButtonClicked( DialogFragment fragment, int button )
  {
    final DialogFragment shownFragment = (DialogFragment)this.getSupportFragmentManager().findFragmentByTag( "modalDialog" );
    // The dialog is dismissed only when the clicked fragment is the one currently registered under
    // the tag.
    if ( shownFragment == fragment ) {
      fragment.dismiss();      
    }
  }
  
  private void gotoMainActivity() {
	  	final Intent i = new Intent(this, MainActivity.class);
	    SolvelinEngine.getEngine().startActivity( i, this, MainActivity.class );
	    // Result 113 tells a parent LoginActivity, started for request 112, to finish as well.
	    setResult( 113 );
  }
  
  /**
   * The user is stored in the engine before the main activity starts, then this screen closes.
   */
  public void loginSucceeded(User user) {
	  SolvelinEngine.getEngine().setUser(user);
	  gotoMainActivity();
	  finish();
  }
  
  /**
   * An opened session fetches the Facebook profile and logs in with it; a closed session clears
   * the engine's user.
   */
  private void onSessionStateChange(final Session session, SessionState state, Exception exception) {
	    
      if (state.isOpened()) {
          Log.i("Face", "Logged in...");
          
          // make request to the /me API
          Request request = Request.newMeRequest(session, new Request.GraphUserCallback() {

            // callback after Graph API response with user object
            @Override
            public void onCompleted(GraphUser user, Response response) {
              // A response for a session that is no longer the active one is ignored.
              if (session == Session.getActiveSession()) {
                if (user != null) {
                	final User appUser = new User();
                	appUser.setFacebook(true);
                  // A Facebook user is marked as such and named after the Graph username; no token
                  // is set on it here.
                  appUser.setName(user.getUsername());
                  
                  loginSucceeded(appUser);
                  // The session is saved in the engine, so a later onCreate without a user can
                  // find it and close it.
                  SolvelinEngine.getEngine().setSession(session);
                }
              }
              response.getError();
            }
          });
          request.executeAsync();
      } else if (state.isClosed()) {
          Log.i("Face", "Logged out...");
          SolvelinEngine.getEngine().setUser(null);
      }
      // The reauthorization flag is cleared only by a token update, not by any other opened state.
      if (pendingPublishReauthorization && 
              state.equals(SessionState.OPENED_TOKEN_UPDATED)) {
    	  Log.d("Face", "onSessionStateChange");
          pendingPublishReauthorization = false;
      }
  }

}
