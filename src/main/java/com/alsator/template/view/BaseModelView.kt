/*
 * Abstract base for controls backed by a StoreRegistry: configure hands its argument to
 * ControlView, then casts it to StoreRegistry and keeps it in _model.
 */
package com.alsator.template.view

import android.content.Context
import app.database.StoreRegistry
import com.alsator.template.view.controls.ControlView
import com.alsator.template.view.controls.ViewFrame

abstract class BaseModelView(
    context: Context, frame: ViewFrame, model: StoreRegistry)
    : ControlView(context, frame, model) {
    protected lateinit var _model: StoreRegistry

    override fun configure(o: Any?) {
        super.configure(o)
        this._model = o as StoreRegistry
    }

}
