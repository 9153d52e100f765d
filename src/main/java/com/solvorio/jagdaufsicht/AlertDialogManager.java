package com.solvorio.jagdaufsicht;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * The constructor casts the context to MainActivity, so it must be given a MainActivity or the
 * cast throws.
 */
public class AlertDialogManager extends MainActivity {

    AlertDialogManager(Context context) {
        mContext = (MainActivity)context;
    }

    @SuppressWarnings("deprecation")
	public void showAlertDialog(Context context, String title, String message, Boolean status) {
        AlertDialog alertDialog = new AlertDialog.Builder(context).create();

        // Título da mensagem
        alertDialog.setTitle(title);

        // mensagem para mostrar
        alertDialog.setMessage(message);

        // Ícone a ser exibido
        if(status != null)
            // Define o ícone do tráfego da imagem
        	alertDialog.setIcon(status ? R.drawable.success : R.drawable.fail);

        // Define o botão OK 
        alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, context.getString(R.string.okbutton), new DialogInterface.OnClickListener() {
        	// The empty handler is enough, because a button on an AlertDialog closes the dialog by
        	// itself.
        	@Override
        	public void onClick(DialogInterface dialog, int which) {
        	}
        });

        // Mostra o Dialog
        alertDialog.show();
    }
}
