/*
 * Shows a list of LoginType values as text rows. Each row is inflated from the layout resource
 * passed in, and its text comes from the LoginTypeLabels lookup rather than from the item itself.
 */
package app.norvator.tv.norvator.login;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.annotation.NonNull;

import java.util.List;

import app.login.LoginType;
import app.login.LoginTypeLabels;

class LoginItemAdapter extends ArrayAdapter<LoginType> {
  private final int resource;
  private LayoutInflater inflater;
  private LoginTypeLabels loginViewReferences;

  LoginItemAdapter(Context context,
                          int resource,
                          List<LoginType> items,
                          LoginTypeLabels loginViewReferences) {
    super(context, resource, items);
    inflater = LayoutInflater.from(getContext());
    this.resource = resource;
    this.loginViewReferences = loginViewReferences;
  }

  @NonNull
  @Override
  public View getView(int position, View convertView, @NonNull ViewGroup parent) {
    // A recycled row is reused as it is, and only a new row is inflated; attachToRoot is false
    // because the list view adds the row itself.
    if (convertView == null)
      convertView = inflater.inflate(resource, parent, false);

    LoginType item = getItem(position);

    // The layout's root view must be a TextView, or this cast throws. A null item leaves a
    // recycled row showing its old text.
    if (item != null)
      ((TextView) convertView).setText(this.loginViewReferences.getLabel(item));

    return convertView;
  }
}
