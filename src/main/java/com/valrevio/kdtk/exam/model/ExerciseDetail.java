package com.valrevio.kdtk.exam.model;

import com.valrevio.kdtk.sqlite.entity.ExcerciseEntity;
import com.valrevio.kdtk.sqlite.entity.PaperEntity;
import com.valrevio.kdtk.sqlite.entity.SelectionEntity;

import java.util.List;

/**
 * A running exercise read back from the local store: the exercise record, its paper and the
 * answers given so far.
 */
public class ExerciseDetail {

	private ExcerciseEntity excercise;
	private PaperEntity paper;
	private List<SelectionEntity> selections;

	public ExcerciseEntity getExcercise() {
		return excercise;
	}

	public void setExcercise(ExcerciseEntity excercise) {
		this.excercise = excercise;
	}

	public PaperEntity getPaper() {
		return paper;
	}

	public void setPaper(PaperEntity paper) {
		this.paper = paper;
	}

	public List<SelectionEntity> getSelections() {
		return selections;
	}

	public void setSelections(List<SelectionEntity> selections) {
		this.selections = selections;
	}
}
