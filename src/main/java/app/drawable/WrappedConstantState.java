package app.drawable;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;

public final class WrappedConstantState extends Drawable.ConstantState {


	public int changingConfigs;
	public Drawable.ConstantState drawableState;

	@Override
	public int getChangingConfigurations() {
		// Own flags combined with the wrapped state's. A missing wrapped state adds nothing.
		final int _local = (this.changingConfigs | (this.drawableState != null ? this.drawableState.getChangingConfigurations() : 0));
		return _local;
	}

	@Override
	public Drawable newDrawable(Resources resources) {
		WaiterNode drawable = new WaiterNode();
		drawable.state = this;
		if (drawableState != null) {
			// Each new drawable gets its own wrapped instance built from the shared wrapped state.
			drawable.setWrappedDrawable(this.drawableState.newDrawable(resources));

		}
		WaiterNode.ensureInitialized();
		return drawable;
	}

	@Override
	public Drawable newDrawable() {
		// Delegates with null resources.
		return newDrawable(null);
	}
}
