var CAF = CAF || {}; CAF.Page = CAF.Page || {};
