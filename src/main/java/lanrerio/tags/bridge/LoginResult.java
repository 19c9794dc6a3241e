package lanrerio.tags.bridge;

enum LoginResult {
	OK,
	WRONG_LOGIN,
	WRONG_TOKEN,
	// too many computers for one subscription
	SN_ERROR,
	// auto renew (payment) failed
	RENEW_ERROR,
	OTHER_ERROR
}
