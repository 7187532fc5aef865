package com.valrevio.slider.library.Animations;

import android.view.View;

/**
 * Callbacks for one page transition. The two prepare methods set the leaving and entering views
 * before the animation, and the other two define the animation itself.
 */
public interface BaseAnimationInterface {

	/**
	 * Pré definição para o item de saída antes da animação.
	 * @param current
	 */
	void onPrepareCurrentItemLeaveScreen(View current);

	/**
	 * Pré definição para o item de entrada antes da animação.
	 * @param next
	 */
	void onPrepareNextItemShowInScreen(View next);

	/**
	 * Definição de animação para o item de saída
	 * @param current
	 */
	void onCurrentItemDisappear(View current);

	/**
	 * Definição de animação para o item de entrada
	 * @param next
	 */
	void onNextItemAppear(View next);
}
