package com.valrevio.kdtk.exam.model;

/**
 * The report of a simulation exam: as a suit paper's, with the detailed report (a paid
 * analysis) offered besides.
 */
public class SimulationReportModel extends SuitReportModel {

    private static final long serialVersionUID = 1L;
}
