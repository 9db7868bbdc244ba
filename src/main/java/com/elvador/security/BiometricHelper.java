package com.elvador.security;

import android.content.Context;
import android.hardware.biometrics.BiometricManager;
import android.hardware.biometrics.BiometricPrompt;
import android.os.Build;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.text.TextUtils;
import android.util.Log;

import com.elvador.miconta.R;

import java.util.concurrent.Executor;

import unnamed.AuthCallbackFactory;
import unnamed.AuthCallbackHolder;
import unnamed.AuthCallbackProvider;
import unnamed.AuthenticationResult;
import unnamed.AuthenticatorCheck;
import unnamed.BaseActivity;
import unnamed.BiometricFragment;
import unnamed.BiometricManagerCompat;
import unnamed.BiometricPromptApi;
import unnamed.BiometricViewModel;
import unnamed.CancellationHelper;
import unnamed.CancellationHolder;
import unnamed.DialogClickHandler;
import unnamed.ErrorLog;
import unnamed.ExecutorCallback;
import unnamed.FragmentHost;
import unnamed.FragmentManager;
import unnamed.FragmentTransaction;
import unnamed.PromptAuthenticators;
import unnamed.PromptInfo;
import unnamed.PromptOptions;
import unnamed.ResponseMatcher;
import unnamed.RhReceipt;
import unnamed.StoreOwner;

/**
 * Shows a fingerprint prompt hosted by a fragment added to the activity, and reports the outcome
 * through Callback. Results are delivered on the activity's main executor.
 */
public class BiometricHelper {

    private final BaseActivity activity;
    private final Executor executor;

    /**
     * onError receives a message that can be shown to the user. It can run more than once per
     * prompt, because every rejected finger also reports here.
     */
    public interface Callback {
        void onSuccess();
        void onError(String mensaje);
    }

    public BiometricHelper(BaseActivity activity) {

        this.activity = activity;
        this.executor = activity.getMainExecutor();
    }

    // ================= BIOMETRÍA ACTIVA =================

    public boolean biometriaActiva() {

        // Reads the same preferences file that SessionManager writes, so this flag matches what
        // AuthManager set.
        SessionManager session = new SessionManager(activity);

        return session.isBiometriaActiva();
    }

    // ================= DISPONIBILIDAD =================

    public boolean disponible() {
        // Only BIOMETRIC_SUCCESS counts as available. Any other result, or a missing manager,
        // returns false.
        final int bioVal = 15;

        Context appContext = activity.getApplicationContext();
        final BiometricManager biometricManager =
                BiometricManagerCompat.getBiometricManager(appContext);

        final int canAuth;

        if (biometricManager == null) {

            Log.e("BiometricManager","Failure in canAuthenticate(). " + "BiometricManager was null.");
            // Any value other than BIOMETRIC_SUCCESS makes the method return false.
            canAuth=1;
        }else
        {
            canAuth=AuthenticatorCheck.canAuthenticate(biometricManager, bioVal);
        }

        return canAuth == BiometricManager.BIOMETRIC_SUCCESS;
    }

    // ================= AUTENTICAR =================

    public void autenticar(Callback callback) {

        // Several paths below return without showing a prompt and without calling the callback:
        // missing executor, state already saved, a prompt already awaiting, or a fragment with no
        // context. Callers must not block waiting for a result.
        BaseActivity act=activity;
        Executor boss=executor;
        ResponseMatcher autoSup=new ResponseMatcher() {
            @Override
            public void onAuthenticationSucceeded(AuthenticationResult response) {
                callback.onSuccess();
            }

            @Override
            public void onAuthenticationError(int errorCode, CharSequence errName) {

                // The user cancelling and the Cancelar button both map to one fixed message. Every
                // other error passes the system text through.
                if (errorCode == BiometricPrompt.BIOMETRIC_ERROR_USER_CANCELED || errorCode == BiometricPrompt.BIOMETRIC_ERROR_NEGATIVE_BUTTON) {

                    callback.onError("Ingreso biométrico cancelado.");

                } else {

                    callback.onError(errName.toString());
                }
            }

            @Override
            public void onAuthenticationFailed() {
                // Fires for each non-matching finger while the prompt stays open.
                callback.onError("La huella no coincide. Intente nuevamente.");
            }
        };

        if (act != null) {

            int options = 27;
            if (boss == null) {
                ErrorLog.error("Executor must not be null.");
            } else {

                FragmentManager controllerRef=((FragmentHost)act.fragmentController.host).fragmentManager;
                RhReceipt vModelGen=new RhReceipt((StoreOwner) act);
                BiometricViewModel viewModel=(BiometricViewModel) vModelGen.get(BiometricViewModel.class);
                // Attached before the fragment is looked up. The negative button later reads this
                // executor and falls back when it is null.
                viewModel.executor=boss;
                viewModel.clientCallback=autoSup;

                String userTitle="Ingresar con huella";
                String userNegativeText="Cancelar";
                if (TextUtils.isEmpty(userTitle)) {
                    ErrorLog.error("Title must be set and non-empty.");
                } else if (TextUtils.isEmpty(userNegativeText)) {
                    ErrorLog.error("Negative text must be set and non-empty.");
                } else {

                    TextUtils.isEmpty(userNegativeText);

                    PromptInfo local = new PromptInfo(options);

                    String pkgName="androidx.biometric.BiometricFragment";
                    // A fragment cannot be committed after onSaveInstanceState, so the request is
                    // only logged and dropped.
                    if (controllerRef.isStateSaved()) {
                        String msg = "Unable to start authentication. Called after onSaveInstanceState().";
                        Log.e("BiometricPromptCompat", msg);
                    } else {

                        // Reutiliza el fragmento del diálogo si ya está agregado a la actividad
                        BiometricFragment biometricFragment = (BiometricFragment)controllerRef.findFragmentByTag(pkgName);
                        // The tag is the lookup key, so at most one dialog fragment exists per
                        // activity.
                        if (biometricFragment == null) {

                            biometricFragment = new BiometricFragment();

                            Bundle bdls=new Bundle();

                            bdls.putBoolean("host_activity", true);
                            biometricFragment.setArguments(bdls);

                            FragmentTransaction fragTrans=new FragmentTransaction(controllerRef);
                            fragTrans.add(0,biometricFragment, pkgName, 1);
                            fragTrans.commit(true);
                            // Runs the add synchronously so the fragment is attached, and has a
                            // context, before the prompt is built below.
                            controllerRef.executePendingTransactions(true);
                            controllerRef.popBackStackImmediate();
                        }

                        viewModel = biometricFragment.viewModel;

                        viewModel.promptInfo=local;

                        // A prompt that is already awaiting a result is not shown again, and this
                        // request is dropped.
                        if(!biometricFragment.viewModel.isAwaitingAuth){
                            Context current=biometricFragment.getContext();
                            if (current== null) {
                                String buff = "BiometricFragment";
                                String bMessage = "Not showing biometric prompt. Context is null.";
                                Log.w(buff, bMessage);

                            } else {
                                BiometricViewModel shownModel = biometricFragment.viewModel;
                                // Set before building, so a second call made while this prompt is
                                // up takes the skip path above.
                                shownModel.isAwaitingAuth = true;
                                shownModel.isShowing = true;

                                Context preState=biometricFragment.getContext();

                                if(preState!=null)
                                {
                                    String sysName=Build.MANUFACTURER;
                                }

                                biometricFragment.prepareDialog();

                                BiometricPrompt.Builder promptInfoBuilder = BiometricPromptApi.newBuilder(biometricFragment.requireActivity().getApplicationContext());

                                String buffTitle=userTitle;
                                // Title and negative text apply only while promptInfo is set. It
                                // was assigned just above, so both are applied on this path.
                                if (biometricFragment.viewModel.promptInfo == null) {
                                    buffTitle = null;
                                }

                                if (buffTitle != null) {
                                    BiometricPromptApi.setTitle(promptInfoBuilder, buffTitle);
                                }

                                String negativeText=userNegativeText;
                                if (biometricFragment.viewModel.promptInfo == null) {
                                    negativeText = null;
                                }

                                // With no negative text, no negative button is added.
                                if (!TextUtils.isEmpty(negativeText)) {
                                    Executor suExec=biometricFragment.viewModel.executor;
                                    if (suExec == null) {
                                        suExec=new ExecutorCallback(1);
                                    }

                                    BiometricViewModel tStart=biometricFragment.viewModel;
                                    DialogClickHandler negGp=tStart.clickHandler;
                                    // The click handler, cancel holder, signal and auth callback
                                    // are each created once and stored on the view model, so
                                    // repeated calls reuse them.
                                    if(negGp==null)
                                    {
                                        negGp=new DialogClickHandler(tStart);
                                        tStart.clickHandler = negGp;
                                    }

                                    BiometricPromptApi.setNegativeButton(promptInfoBuilder, negativeText, suExec, negGp);
                                }

                                PromptInfo optInfo=biometricFragment.viewModel.promptInfo;

                                PromptOptions.setConfirmation(promptInfoBuilder, true);

                                PromptAuthenticators.setAllowedAuthenticators(promptInfoBuilder, (biometricFragment.viewModel.promptInfo != null ? 15 : 0));

                                BiometricPrompt provider= BiometricPromptApi.build(promptInfoBuilder);
                                Context buff = biometricFragment.getContext();

                                BiometricViewModel control = biometricFragment.viewModel;

                                CancellationHolder ben = control.cancelHolder;
                                if (ben == null) {
                                    ben = new CancellationHolder(5);
                                    control.cancelHolder = ben;
                                }

                                CancellationSignal cSig = (CancellationSignal) ben.signal;
                                if (cSig == null) {

                                    cSig = CancellationHelper.createSignal();
                                    ben.signal = cSig;
                                }

                                ExecutorCallback logSett=new ExecutorCallback(0);

                                BiometricViewModel callbackOwner = biometricFragment.viewModel;
                                AuthCallbackHolder summaryHolder = callbackOwner.callbackHolder;
                                if (summaryHolder == null) {
                                    summaryHolder = new AuthCallbackHolder(new AuthCallbackProvider(callbackOwner));
                                    callbackOwner.callbackHolder = summaryHolder;
                                }

                                BiometricPrompt.AuthenticationCallback bct = (BiometricPrompt.AuthenticationCallback) summaryHolder.authCallback;
                                if (bct == null)
                                {

                                    bct = AuthCallbackFactory.createCallback((AuthCallbackProvider)summaryHolder.provider);
                                    summaryHolder.authCallback = bct;
                                }
                                try {

                                    // A NullPointerException from the platform prompt is turned
                                    // into error code 1 with default_error_msg, or an empty
                                    // message when the fragment has no context.
                                    BiometricPromptApi.authenticate(provider, cSig, logSett, bct);

                                } catch (NullPointerException npe) {
                                    Log.e("BiometricFragment", "Got NPE while authenticating with biometric prompt.", npe);
                                    String sfh = "";
                                    if (buff != null) {
                                        sfh = buff.getString(R.string.default_error_msg);
                                    }

                                    biometricFragment.sendError(1, sfh);
                                }
                            }
                        }
                    }
                }


            }
        } else {
            // A null activity is only logged, and the callback is never called.
            ErrorLog.error("FragmentActivity must not be null.");
        }


    }
}
