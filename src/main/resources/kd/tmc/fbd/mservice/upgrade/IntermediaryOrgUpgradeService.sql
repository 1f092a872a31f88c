-- 中介机构升级读写的表（只含升级用到的列）
-- 借款合同、期初单据的承销商分录
create table if not exists t_cfm_loancontractbill_uw (funderwriterid bigint);
create table if not exists t_cfm_initbill_uw (funderwriterid bigint);
-- 金融机构及其多语言名称
create table if not exists t_bd_finorginfo (fid bigint primary key, fnumber varchar(50));
create table if not exists t_bd_finorginfo_l (fpkid varchar(36) primary key, fid bigint, flocaleid varchar(10), fname varchar(255));
-- 评级机构（中介机构）及其多语言名称
create table if not exists t_tbd_ratingagency (fid bigint primary key, fstatus char(1), fmasterid bigint, fnumber varchar(80),
    forgtype varchar(20), fname varchar(255), funderwritername bigint, fenable char(1));
create table if not exists t_tbd_ratingagency_l (fpkid varchar(36) primary key, fid bigint, flocaleid varchar(10), fname varchar(255));
