/*
 * Mirrors the children of a Firebase query as an ordered list of models behind a list view. The
 * constructor registers one child listener. Its callbacks keep two index-aligned lists, the child
 * keys and the decoded models, in the query's order, and then refresh the list. getView inflates
 * the row layout when no view is recycled and passes the row's model to populateView. Updates keep
 * arriving until cleanup() is called.
 */
package com.alvalix.conversation;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.firebase.client.ChildEventListener;
import com.firebase.client.DataSnapshot;
import com.firebase.client.FirebaseError;
import com.firebase.client.Query;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the children of a Firebase query in order, each mapped to modelClass, as list rows.
 * Subclasses build each row in populateView. Call cleanup() to stop listening.
 */
public abstract class FirebaseListAdapter<T> extends BaseAdapter {

	private Query mRef;
	private Class<T> mModelClass;
	private int mLayout;
	private LayoutInflater mInflater;
	/**
	 * Same length as mKeys: the model at index i belongs to the child whose key is at index i, and
	 * every callback edits both lists at the same index.
	 */
	private List<T> mModels = new ArrayList<T>();
	private List<String> mKeys = new ArrayList<String>();
	/**
	 * Kept so cleanup() can remove exactly the listener that was registered.
	 */
	private ChildEventListener mListener;

	public FirebaseListAdapter(Query ref, Class<T> modelClass, int layout, Activity activity) {
		mRef = ref;
		mModelClass = modelClass;
		mLayout = layout;
		mInflater = activity.getLayoutInflater();

		// Callbacks arrive on the main thread. previousChildName is the key the child follows,
		// null when it comes first.
		mListener = mRef.addChildEventListener(new ChildEventListener() {
			@Override
			public void onChildAdded(DataSnapshot snapshot, String previousChildName) {
				// A child goes right after the one it follows. With keys [a, b, c] and
				// previousChildName "b", indexOf gives 1, so the new key goes to index 2, between
				// b and c.
				int index = previousChildName == null ? 0 : mKeys.indexOf(previousChildName) + 1;
				mKeys.add(index, snapshot.getKey());
				mModels.add(index, snapshot.getValue(mModelClass));
				notifyDataSetChanged();
			}

			@Override
			public void onChildChanged(DataSnapshot snapshot, String previousChildName) {
				mModels.set(mKeys.indexOf(snapshot.getKey()), snapshot.getValue(mModelClass));
				notifyDataSetChanged();
			}

			@Override
			public void onChildRemoved(DataSnapshot snapshot) {
				int index = mKeys.indexOf(snapshot.getKey());
				mKeys.remove(index);
				mModels.remove(index);
				notifyDataSetChanged();
			}

			@Override
			public void onChildMoved(DataSnapshot snapshot, String previousChildName) {
				int index = mKeys.indexOf(snapshot.getKey());
				// The child is taken out first so the index of previousChildName is read from the
				// list without it. Moving a after c in [a, b, c] leaves [b, c]; c is at 1, so a
				// goes to 2, giving [b, c, a].
				mKeys.remove(index);
				mModels.remove(index);
				int newIndex = previousChildName == null ? 0 : mKeys.indexOf(previousChildName) + 1;
				mKeys.add(newIndex, snapshot.getKey());
				mModels.add(newIndex, snapshot.getValue(mModelClass));
				notifyDataSetChanged();
			}

			@Override
			public void onCancelled(FirebaseError error) {
			}
		});
	}

	public void cleanup() {
		mRef.removeEventListener(mListener);
	}

	@Override
	public int getCount() {
		return mModels.size();
	}

	@Override
	public Object getItem(int position) {
		return mModels.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are positions, so a row's id changes when rows are inserted or removed above it.
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		// A recycled view still shows its previous row, so populateView has to set every part of
		// it.
		if (view == null) {
			view = mInflater.inflate(mLayout, parent, false);
		}
		return populateView(view, parent, mModels.get(position), mInflater);
	}

	/**
	 * Returns the row to show for model.
	 */
	protected abstract View populateView(View v, ViewGroup parent, T model, LayoutInflater inflater);
}
