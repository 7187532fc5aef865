package com.valrevio.base.sdk.service;

import com.ralriro.entity.dataobject.BaseDTO;

/**
 * Data object of TestUserService.
 */
public class TestUserDTO extends BaseDTO {
}
