package com.gallavex.model;

/**
 * Common type of the data the app gets from the web service; used as the type argument of
 * AsyncTaskFinish by screens whose callbacks carry no single model.
 */
public class Model {
}
