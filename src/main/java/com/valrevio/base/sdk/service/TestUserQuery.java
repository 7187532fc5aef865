package com.valrevio.base.sdk.service;

/**
 * Query of TestUserService; names its users by id, as Query does.
 */
public class TestUserQuery extends Query {
}
