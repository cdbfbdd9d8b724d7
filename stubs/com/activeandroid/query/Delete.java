// Replacement for ActiveAndroid's Delete: starts a "DELETE FROM <table>" query.
package com.activeandroid.query;

import com.activeandroid.Model;

public final class Delete {

	public From from(Class<? extends Model> type) {
		return new From(type, "DELETE");
	}
}
