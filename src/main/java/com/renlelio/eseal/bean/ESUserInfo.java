package com.renlelio.eseal.bean;

import com.renlelio.mkey.sof.entity.User;

/**
 * A person's details for a personal certificate, the counterpart of ESEnterpriseInfo: the key
 * library's User under the e-seal SDK's name. ESealUtils.toUser copies it into a plain User, whose
 * declared fields are the names that go on the wire.
 */
public class ESUserInfo extends User {
}
